package com.fendanix.hiibook.model.netclient.res;

import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;

/**
 * 会议回复链接
 */
public class MeetingReplyLinkSever extends MeetingReplyLinkLocal {

}
