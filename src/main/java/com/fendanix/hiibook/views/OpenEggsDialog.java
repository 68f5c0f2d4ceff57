/*
 * A dialog that shows a price string in a full-screen window with a transparent background and a
 * 0.2 dim behind it. Only the price constructor sets the text. The other constructors leave it as
 * an empty string.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * OpenEggs窗口
 */
public class OpenEggsDialog extends Dialog {
	/**
	 * The empty default keeps setText from getting null when another constructor is used.
	 */
	private String price = "";

	public OpenEggsDialog(Context context, int theme) {
		super(context, theme);
	}

	public OpenEggsDialog(final Context context, String price) {
		super(context);
		this.price = price;
	}

	protected OpenEggsDialog(Context context, boolean cancelable, final OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before findViewById below can find tv_price.
		setContentView(R.layout.ui_open_eggs_dialog);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.drawable.transparent);// 用于去背景
		window.setWindowAnimations(R.style.PopupAnimation);// 设置动画
		android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;// 设置对话框居中显示
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;// 填满屏幕
		layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.dimAmount = 0.2f; // 设置阴影强度
		// Window attributes take effect only when written back with setAttributes.
		window.setAttributes(layoutParams);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 设置阴影

		TextView tvPrice = (TextView) findViewById(R.id.tv_price);
		tvPrice.setText(price);
	}
}
