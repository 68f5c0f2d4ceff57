/*
 * Recipient roles TO, CC, BC and SENDDER plus def, with ordinals in that order.
 */
package com.fendanix.hiibook.enums;

public enum ReciverEnum {
	TO, CC, BC, def, SENDDER
}
