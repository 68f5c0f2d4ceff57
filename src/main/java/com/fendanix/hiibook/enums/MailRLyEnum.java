/*
 * Compose modes: new_write, rly, rly_all, fwd and only_set_reciver, with ordinals in that order.
 */
package com.fendanix.hiibook.enums;

public enum MailRLyEnum {
	new_write, rly, rly_all, fwd, only_set_reciver
}
