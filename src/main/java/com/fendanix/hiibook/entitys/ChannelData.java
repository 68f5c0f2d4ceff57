/*
 * String constants that name distribution channels, each value being the channel label itself.
 */
package com.fendanix.hiibook.entitys;

public class ChannelData {
	public static final String channel_360="360";
	public static final String channel_baidu="baidu";
	public static final String channel_huawei="huawei";
	public static final String channel_xiaomi="xiaomi";
	public static final String channel_yingyongbao="yingyongbao";
}
