/*
 * A confirm dialog with a title, a body text and two buttons, whose setters return the dialog so
 * calls can be chained. Each setter stores its value and applies it at once if the view exists;
 * otherwise onCreate applies the stored values through updateViews. Either button dismisses the
 * dialog and then notifies the listener. The window dims what lies behind it.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendanix.hiibook.R;

public class MyStandDialog extends Dialog {

	private String titleText = "";
	private String contentText = "";
	private String cancelText = "";
	private String okText = "";
	private boolean titleVisible = true;
	private TextView titleView;
	private TextView contentView;
	private TextView cancelView;
	private TextView okView;
	private OnDialogCickListener listener;

	public interface OnDialogCickListener {
		public void onOk(View view);

		public void onCancel(View view);
	}

	public MyStandDialog(Context context) {
		super(context);
	}

	public MyStandDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_stand_dialog);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		okView = (TextView) findViewById(R.id.ok);
		cancelView = (TextView) findViewById(R.id.cancle);
		cancelView.setOnClickListener(clickListener);
		okView.setOnClickListener(clickListener);
		updateViews();
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.anim.zoom_in);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Sets a light dim of 0.2; the FLAG_DIM_BEHIND flag added below is what makes the dim
		// appear.
		lp.dimAmount = 0.2f;
		dialogWindow.setAttributes(lp);
		dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void updateViews() {
		// Empty values are skipped here, so the layout's default texts remain. A setter called
		// after creation writes its value even when it is empty.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}

		if (!TextUtils.isEmpty(contentText)) {
			contentView.setText(contentText);
		}

		if (!TextUtils.isEmpty(cancelText)) {
			cancelView.setText(cancelText);
		}
		if (!TextUtils.isEmpty(okText)) {
			okView.setText(okText);
		}
		// Applies a hideTitle call made before creation; no method in this class shows the title
		// again.
		if (!titleVisible) {
			titleView.setVisibility(View.GONE);
		}
	}

	public MyStandDialog setTitleText(String title) {
		this.titleText = title;
		if (titleView != null) {
			titleView.setText(titleText);
		}
		return this;
	}

	public MyStandDialog setContentText(String content) {
		this.contentText = content;
		if (contentView != null) {
			contentView.setText(contentText);
		}

		return this;
	}

	public MyStandDialog setOkText(String OkText) {
		this.okText = OkText;
		if (okView != null) {
			okView.setText(this.okText);
		}

		return this;
	}

	public MyStandDialog setCancelText(String cancelText) {
		this.cancelText = cancelText;
		if (cancelView != null) {
			cancelView.setText(this.cancelText);
		}

		return this;
	}

	public void hideTitle() {
		titleVisible = false;
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both buttons dismiss the dialog before the callback, so the listener runs after the dialog
	 * is already closed.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.cancle:
					MyStandDialog.this.dismiss();
					if (listener != null) {
						listener.onCancel(v);
					}
					break;
				case R.id.ok:
					MyStandDialog.this.dismiss();
					if (listener != null) {
						listener.onOk(v);
					}
					break;

				default:
					break;
			}
		}
	};

	public MyStandDialog setOnDialogClickListener(OnDialogCickListener listener) {
		this.listener = listener;
		return this;
	}

}
