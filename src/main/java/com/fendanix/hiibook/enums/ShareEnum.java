/*
 * Share targets wx, wxCircle, qq and meet, with ordinals in that order.
 */
package com.fendanix.hiibook.enums;

/**
 * 分享方式
 */
public enum ShareEnum {

    wx, wxCircle, qq, meet
}
