/*
 * A serializable type with no fields or methods, so it carries no data.
 */
package com.fendanix.hiibook.model.netclient.bodys;

import java.io.Serializable;

/**
 * 会议成员（服务器返回的 MeetingView 中的成员列表）
 */
public class MeetingUser implements Serializable {

    private static final long serialVersionUID = 1L;

}
