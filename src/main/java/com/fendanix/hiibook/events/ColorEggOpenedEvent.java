package com.fendanix.hiibook.events;

/**
 * description: 通知 DisvoceryFragment 定位到彩蛋之前所在的 position 位置
 *
 */
public class ColorEggOpenedEvent {

    private int mEventPosition;
}
