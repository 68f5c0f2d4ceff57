/*
 * Marker event with no fields that signals app initialization has finished.
 */
package com.fendanix.hiibook.events;

/**
 * app初始化方法(用于所有页面监听)
 *
 */
public class AppInitCompleteEvent {

    public AppInitCompleteEvent() {

    }
}
