/*
 * Carries the paths of the chosen files; the list is kept and returned as the same reference.
 */
package com.fendanix.hiibook.events;

import java.util.List;

/**
 * 文件选择完成事件，带选中文件的路径
 */
public class FileChooseEvent {

	private List<String> filePathList;

	public FileChooseEvent(List<String> filePathList) {
		this.filePathList = filePathList;
	}

	public List<String> getFilePathList() {
		return filePathList;
	}
}
