package com.fendanix.hiibook.model.request;

import java.util.List;

/**
 * One page of /secret/userCaidHistory: the page number, the page count and the records.
 */
public class CahsEggHistoryResponse {
	private int pageNum;
	private int pages;
	private List<DiscoveryCaidRecord> caidRecordList;

	public int getPageNum() {
		return pageNum;
	}

	public int getPages() {
		return pages;
	}

	public List<DiscoveryCaidRecord> getCaidRecordList() {
		return caidRecordList;
	}
}
