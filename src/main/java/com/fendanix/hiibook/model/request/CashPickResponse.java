package com.fendanix.hiibook.model.request;

import java.util.List;

/**
 * One page of /secret/withdrawalRecordList: the page number, the page count and the records.
 */
public class CashPickResponse {
	private int pageNum;
	private int pages;
	private List<DiscoveryAccountbillRecord> discoveryAccountbillRecordList;

	public int getPageNum() {
		return pageNum;
	}

	public int getPages() {
		return pages;
	}

	public List<DiscoveryAccountbillRecord> getDiscoveryAccountbillRecordList() {
		return discoveryAccountbillRecordList;
	}
}
