/*
 * Integer result codes 0, 1 and 600, held as constants for comparison.
 */
package com.fendanix.hiibook.entitys;

public class RequestResult {
	public static final int RESULT_OK=0;
	public static final int RESULT_ERROR=1;
	public static final int RESULT_TOKEN_NOINVILADATE=600;
}
