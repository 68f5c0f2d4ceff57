/*
 * Listens for a popup closing and passes 1 to setWindowAlpha, which only returns its argument.
 */
package com.fendanix.hiibook.views;

import android.widget.PopupWindow;

/**
 * 弹出菜单关闭时的监听
 *
 */
public class poponDismissListener implements PopupWindow.OnDismissListener{

	@Override
	public void onDismiss() {
		setWindowAlpha(1f);
	}
    /**
     * 仅返回传入的值
     */
	private float setWindowAlpha(float b) {
		return b;
	}

}
