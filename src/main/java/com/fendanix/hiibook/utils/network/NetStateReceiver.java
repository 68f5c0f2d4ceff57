/*
 * Keeps process-wide network state in static fields and pushes every change to the registered
 * NetChangeObservers. register attaches a lazily created single receiver to the application
 * context for the system connectivity action and a custom action. Each matching broadcast re-reads
 * availability and type through NetUtils, stores them, and then calls every observer.
 * sendNetChangeBroadcast fires the custom action to force a re-check. isConnected and getNetType
 * return the last recorded values, which are false and null until the first broadcast arrives.
 */
package com.fendanix.hiibook.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

/**
 * 监听网络状态变化，并通知已注册的观察者
 */
 public class NetStateReceiver extends BroadcastReceiver {
    private static final String TAG = NetStateReceiver.class.getSimpleName();
    private static boolean connected = false;
    private static NetUtils.NetType currentNetType;
    private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String CUSTOM_CONNECTIVITY_ACTION = "com.zhanyun.api.netstatus.CONNECTIVITY_CHANGE";

    private static BroadcastReceiver instance = null;
    /**
     * Double-checked creation under the class lock, so concurrent first calls to register share
     * one receiver.
     */
    private static BroadcastReceiver getInstance() {
        if (null == instance) {
            synchronized (NetStateReceiver.class) {
                if (null == instance)
                    instance = new NetStateReceiver();
            }
        }
        return instance;
    }

    /**
     * 进行注册
     * @param mContext
     */
    public static void register(Context mContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CUSTOM_CONNECTIVITY_ACTION);
        filter.addAction(CONNECTIVITY_ACTION);
        // Registering on the application context ties the receiver to the process rather than to
        // one Activity.
        mContext.getApplicationContext().registerReceiver(getInstance(), filter);
    }

    /**
     * 接受的方法
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        instance = this; //保存当前实例，供unregister使用
        if (intent.getAction().equalsIgnoreCase(
                CONNECTIVITY_ACTION)
                ||
                intent.getAction().equalsIgnoreCase(
                        CUSTOM_CONNECTIVITY_ACTION
                )
                ) {
            if (!NetUtils.isNetworkAvailable(context)) {
                Log.e(getClass().getName(), "<--- network disconnected --->");
                // currentNetType is left at the last connected type here, so check isConnected
                // before trusting getNetType.
                connected = false;
            } else {
                Log.e(getClass().getName(), "<--- network connected --->");
                connected = true;
                currentNetType = NetUtils.getNetType(context); //获取当前的网络类型
            }
            notifyObservers(); //通知观察者
        }
    }


    /**
     * Goes through the normal broadcast path, so it only has an effect once register has been
     * called.
     */
    public static void sendNetChangeBroadcast(Context mContext){
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(CUSTOM_CONNECTIVITY_ACTION);
        mContext.sendBroadcast(intentBroadcast);
    }


    /**
     * 解除注册
     * @param mContext
     */
    public static void unregister(Context mContext) {
        if(instance != null){
            try {
                // Exceptions such as unregistering a receiver that is not registered are
                // swallowed. instance is not cleared, so a later register reuses the same object.
                mContext.getApplicationContext().unregisterReceiver(instance);
            }catch (Exception e){
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public static NetUtils.NetType getNetType() {
        return currentNetType;
    }

    /**
     * Notified in insertion order; duplicates are allowed, so an observer added twice gets two
     * callbacks per change.
     */
    private static ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();

    /**
     * 当网络状态发生改变的时候，调用。
     */
    private void notifyObservers() {
        if (observers.isEmpty())
            return;

        // The size is read once before the loop, so observers added during a callback are only
        // notified on the next change.
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            NetChangeObserver observer = observers.get(i);
            if (observer != null) {
                if (isConnected()) {
                    observer.onNetConnected(currentNetType);
                } else {
                    observer.onNetDisconnected();
                }
            }
        }
    }

    public static void addObserver(NetChangeObserver observer) {
        if (observers == null) {
            observers = new ArrayList<NetChangeObserver>();
        }
        observers.add(observer);
    }

    public static void removeObserver(NetChangeObserver observer) {
        // remove drops only the first occurrence, so an observer added twice needs two removals.
        if (observers != null && observers.contains(observer)) {
            observers.remove(observer);
        }
    }

}
