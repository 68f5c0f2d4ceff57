/*
 * Three integer type codes, 0 to 2, kept as constants.
 */
package com.fendanix.hiibook.entitys;

public class EnumTopType {
	public static final int emialThmeUUidTypeTop=0;
	public static final int EmailAddressTypeTop=1;
	public static final int meetServerIdTypeTop=2;
}
