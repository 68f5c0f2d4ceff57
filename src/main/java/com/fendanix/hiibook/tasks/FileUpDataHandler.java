/*
 * Passes the FileUpData unchanged to FileUpdownController.dispatchUpdate when executed; the
 * controller does all the work.
 */
package com.fendanix.hiibook.tasks;

import android.content.Context;

import com.fendanix.hiibook.controller.FileUpdownController;
import com.fendanix.hiibook.model.netclient.res.FileUpData;

public class FileUpDataHandler implements BaseHandler {

	private Context context;
	private FileUpData fileUpData;

	public FileUpDataHandler(FileUpData fileUpData, Context context) {
		this.fileUpData = fileUpData;
		this.context = context;
	}

	@Override
	public void execute() {
		FileUpdownController.getInstance(context)
				.dispatchUpdate(fileUpData);
	}

}
