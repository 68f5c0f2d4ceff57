/*
 * Runs one of two abstract handlers on each click depending on a login check that the subclass
 * supplies. The Activity given at construction is passed unchanged to checkLogin each time.
 */
package com.fendanix.hiibook.utils.listener;

import android.app.Activity;
import android.view.View;

/**
 * 只有登录之后才能点击的点击事件
 */
public abstract class OnClickLoginedListener extends BaseClickListener {

	//用于检查登录状态的activity
    private Activity activity = null;
    public OnClickLoginedListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // 生成登录状态
        boolean logined = checkLogin(activity,v);
        // The state is re-evaluated on every click, so logging in or out takes effect on the next
        // click.
        if(logined){
        	// 己登录, 执行方法
        	onLoggedClick(v);
        }else {
        	// 未登录
            onNotLoggedClick(v);
        }
    }

    /**
     * 已登录时执行的事件
     * @param v
     */
    public abstract void onLoggedClick(View v);
    /**
     * 获取登录状态
     * @param v
     * @return
     */
    public abstract boolean checkLogin(Activity activity,View v);
    /**
     * 未登录时执行的事件
     */
    public abstract void onNotLoggedClick(View v);

}
