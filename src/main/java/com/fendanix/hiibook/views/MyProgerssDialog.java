/*
 * A progress dialog that shows a custom layout with one message line and cannot be cancelled by
 * touching outside it. The message is kept in a field, so text set before the dialog is first
 * created is applied in onCreate. The show and dismiss helpers act only when the showing state
 * needs to change.
 */
package com.fendanix.hiibook.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendanix.hiibook.R;

public class MyProgerssDialog extends ProgressDialog {

	private String message = "";
	private ProgressBar progressBar;
	private TextView messageView;

	public MyProgerssDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyProgerssDialog(Context context) {
		// Uses R.style.framedialog as the default theme.
		this(context, R.style.framedialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_custom_layout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		messageView = (TextView) findViewById(R.id.textView1);
		// Applies any message passed to updateMessage before the views existed.
		messageView.setText(message);
		setCanceledOnTouchOutside(false);
	}

	public void updateMessage(String message) {
		this.message = message;
		// Before onCreate there is no view, so the text is only stored here and applied later.
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void showIfNotShowing() {
		if (!isShowing()) {
			show();
		}
	}

	public void dismissIfShowing() {
		if (isShowing()) {
			dismiss();
		}
	}
}
