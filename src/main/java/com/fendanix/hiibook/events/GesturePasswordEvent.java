/*
 * Marker event with no fields, used for gesture password pages.
 */
package com.fendanix.hiibook.events;

/**
 * 用于同时打开多个 密码设计页面
 *
 */
public class GesturePasswordEvent {
    public GesturePasswordEvent() {

    }
}
