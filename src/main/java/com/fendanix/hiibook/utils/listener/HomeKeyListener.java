/*
 * Watches screen-off, screen-on and a custom back-to-front broadcast and forwards two of them to
 * the OnHomePressedListener callback. Calls must go in order: setOnHomePressedListener creates the
 * inner receiver, startListening registers it on the constructor's Context with the filter built
 * there, and stopListening unregisters it. The receiver reads the listener field each time a
 * broadcast arrives, so replacing the listener later takes effect without registering again.
 */
package com.fendanix.hiibook.utils.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键
 */
public class HomeKeyListener {
    private Context context;
    private IntentFilter intentFilter;
    private InnerRecevier innerReceiver;
    //回调接口
    private OnHomePressedListener homePressedListener;

    /**
     * 回调函数
     */
    public interface OnHomePressedListener {
        void onHomeLongPressed();

        void onRecentAppsPressed();

        void onScreenOff();

        void onBackToFront();// Backing to front
    }

    /**
     * 构造函数
     *
     * @param context
     */
    public HomeKeyListener(Context context) {
        // The same Context must be used for both registering and unregistering, so it is kept for
        // the lifetime of this object.
        this.context = context;
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        intentFilter.addAction("com.fendanix.hiibook.app.action.backto.front");
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.homePressedListener = listener;
        // Each call makes a new receiver, so calling this again after startListening leaves the
        // registered receiver unreachable by stopListening.
        innerReceiver = new InnerRecevier();
    }

    /**
     * 开始监听，注册广播
     */
    public void startListening() {
        // Before setOnHomePressedListener has been called there is no receiver, so this does
        // nothing.
        if (innerReceiver != null)
            context.registerReceiver(innerReceiver, intentFilter);
    }

    /**
     * 停止监听，注销广播
     */
    public void stopListening() {
        // Only unregisters what startListening registered; call it once per startListening.
        if (innerReceiver != null)
            context.unregisterReceiver(innerReceiver);
    }

    /**
     * 广播接收者
     */
    class InnerRecevier extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String globalActionsValue = "globalactions";// 长按Home键触发的动作
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";// 短按Home键触发的动作

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only back-to-front and screen-off reach the callback; screen-on is accepted by the
            // filter but has no action.
            if (action.equals("com.fendanix.hiibook.app.action.backto.front")) {
                if (homePressedListener != null) {
                    homePressedListener.onBackToFront();
                }
            }
            // 关闭屏幕
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if (homePressedListener != null) {
                    homePressedListener.onScreenOff();
                }
            }
            // 打开屏幕
            else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    }
}
