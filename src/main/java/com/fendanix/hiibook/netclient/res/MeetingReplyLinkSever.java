/*
 * Adds nothing to MeetingReplyLinkLocal; it only gives server replies a type of their own.
 */
package com.fendanix.hiibook.netclient.res;

public class MeetingReplyLinkSever extends MeetingReplyLinkLocal {
}
