package com.fendanix.hiibook.model.request;

/**
 * A tag of a release request, sent in its labelList.
 */
public class Lable {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
