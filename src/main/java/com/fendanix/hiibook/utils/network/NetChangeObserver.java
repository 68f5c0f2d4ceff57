/*
 * Receives connectivity changes from NetStateReceiver, either with the new network type or as a
 * disconnect.
 */
package com.fendanix.hiibook.utils.network;

public interface NetChangeObserver {
    /**
     * 网络连接连接回调
     */
    void onNetConnected(NetUtils.NetType type);

    /**
     * 网络没有连接回调
     */
    void onNetDisconnected();

}
