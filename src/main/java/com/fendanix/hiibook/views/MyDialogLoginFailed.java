/*
 * Shows a dimmed dialog built from login_failed_layout with two buttons, confirm and open-IMAP. A
 * tap on either one closes the dialog and then calls the matching method of OnDialogCickListener.
 * The buttons are wired in onCreate, and the listener is read at tap time, so it can be set before
 * or after show().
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

public class MyDialogLoginFailed extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private TextView confirmView;
	private TextView openImapView;

	private CharSequence message = "";

	private OnDialogCickListener listener;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Both branches act only with a listener set, so without one neither button closes the
			// dialog; dismissal always comes before the callback.
			if (view == confirmView) {
				if (listener != null) {
					MyDialogLoginFailed.this.dismiss();

					listener.onConfirm(view);
				}
			} else if (view == openImapView) {
				if (listener != null) {
					MyDialogLoginFailed.this.dismiss();

					listener.onOpenImap(view);
				}
			}
		}
	};

	public MyDialogLoginFailed(Context context, int theme) {
		super(context, theme);
	}

	public MyDialogLoginFailed(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_failed_layout);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		confirmView = (TextView) findViewById(R.id.confim);
		openImapView = (TextView) findViewById(R.id.oepnImap);

		confirmView.setOnClickListener(clickListener);
		openImapView.setOnClickListener(clickListener);

		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// dimAmount runs from 0 to 1, so 0.2 darkens the screen behind only lightly;
		// FLAG_DIM_BEHIND below turns the dimming on.
		lp.dimAmount = 0.2f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	/**
	 * Replacing the listener takes effect on the next tap, since onClick reads this field each
	 * time.
	 */
	public void setListener(OnDialogCickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogCickListener {

		public void onConfirm(View view);

		public void onOpenImap(View view);
	}

}
