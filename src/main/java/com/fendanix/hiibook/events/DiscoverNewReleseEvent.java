/*
 * Event wrapping a DiscoverReadyReleaseBean; the no-argument constructor leaves bean null, so
 * receivers must check it.
 */
package com.fendanix.hiibook.events;

import com.fendanix.hiibook.entitys.DiscoverReadyReleaseBean;

/**
 *
 * 修改和添加顶贴 ，直接通过此得到数据进行跳转。
 *
 */
public class DiscoverNewReleseEvent {

    public DiscoverReadyReleaseBean bean;

    public DiscoverNewReleseEvent() {
    }

    public DiscoverNewReleseEvent(DiscoverReadyReleaseBean bean) {
        this.bean = bean;
    }
}
