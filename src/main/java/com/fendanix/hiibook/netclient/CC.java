/*
 * A single-field type whose bb value can only be read, never set.
 */
package com.fendanix.hiibook.netclient;

/**
 * JsonConvertUtil 的转换试验用的简单对象
 */
public class CC {

	private String bb;

	public String getBb() {
		return bb;
	}
}
