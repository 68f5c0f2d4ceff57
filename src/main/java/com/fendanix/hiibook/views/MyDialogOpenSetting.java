/*
 * Shows a dimmed dialog built from quit_notice_open_dialog with confirm and open-IMAP buttons. A
 * tap closes the dialog and then forwards the click to OnDialogCickListener.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendanix.hiibook.R;

public class MyDialogOpenSetting extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private TextView confirmView;
	private TextView openImapView;


	private OnDialogCickListener listener;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Unlike MyDialogLoginFailed, each button here dismisses the dialog even when no
			// listener is set, and the callback runs afterwards only if one is.
			if (view == confirmView) {
				MyDialogOpenSetting.this.dismiss();
				if (listener != null) {
					listener.onConfirm(view);
				}
			} else if (view == openImapView) {
				MyDialogOpenSetting.this.dismiss();
				if (listener != null) {
					listener.onOpenImap(view);
				}
			}
		}
	};

	public MyDialogOpenSetting(Context context, int theme) {
		super(context, theme);
	}

	public MyDialogOpenSetting(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_notice_open_dialog);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		confirmView = (TextView) findViewById(R.id.confim);
		openImapView = (TextView) findViewById(R.id.oepnImap);

		confirmView.setOnClickListener(clickListener);
		openImapView.setOnClickListener(clickListener);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// dimAmount ranges from 0 to 1, so 0.2 gives a light shade behind the dialog once
		// FLAG_DIM_BEHIND is added.
		lp.dimAmount = 0.2f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	/**
	 * May be set before or after show(), since the click handler looks the listener up at tap
	 * time; null leaves the buttons only closing the dialog.
	 */
	public void setListener(OnDialogCickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogCickListener {

		public void onConfirm(View view);

		public void onOpenImap(View view);
	}

}
