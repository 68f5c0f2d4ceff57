/*
 * Shows a dimmed dialog whose body is an HTML snippet drawn in a transparent, non-zooming WebView,
 * with one confirm button reported through OnDialogCickListener. Views exist only after onCreate,
 * which runs on the first show() or create(). The title and button setters need those views.
 * setContent may be called earlier, because onCreate passes the stored htmlContent back through
 * setContent to load it.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

public class MyDialogExit extends Dialog {
	
	private TextView titleView;
	private WebView contentView;
	private TextView confirmView;
	private CharSequence htmlContent = "";
	
	private OnDialogCickListener listener;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Confirm acts only when a listener is set, so with none, tapping it does not even
			// close the dialog; the dialog is dismissed before onConfirm runs.
			if (view == confirmView) {
				if (listener != null) {
					MyDialogExit.this.dismiss();
					listener.onConfirm(view);
				}
			}
		}
	};

	public MyDialogExit(Context context, int theme) {
		super(context, theme);
	}

	public MyDialogExit(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (WebView) findViewById(R.id.content);
		confirmView = (TextView) findViewById(R.id.confim);
		confirmView.setOnClickListener(clickListener);
		
		contentView.resumeTimers();
		contentView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.info("MyDialogExit", "information html load end");
				view.invalidate();
			}
		});
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// dimAmount runs from 0 (no dim) to 1 (black), so 0.2 shades the screen behind lightly; it
		// applies because FLAG_DIM_BEHIND is added next.
		lp.dimAmount = 0.2f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	
		configureWebView(contentView);
		
		setContent(htmlContent);
		
	}
	
	private void configureWebView(WebView webView) {
		webView.setScrollContainer(false);
		webView.setScrollbarFadingEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		
		// A transparent colour plus zero background alpha lets the dialog's own layout show behind
		// the text.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getBackground().setAlpha(0);
	}

	/**
	 * Writes straight to the view, so call only after onCreate; returns this for chaining.
	 */
	public MyDialogExit setTitleText(String text) {
		titleView.setText(text);
		return this;
	}
	
	public MyDialogExit setConfirmText(String text) {
		confirmView.setText(text);
		return this;
	}

	public void setListener(OnDialogCickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogCickListener {

		public void onConfirm(View view);

	}

	public CharSequence getContent() {
		return htmlContent;
	}

	public void setContent(CharSequence htmlContent) {
		// Wraps the text in a UTF-8 page whose paragraph uses word-break:break-all, so long
		// unbroken strings wrap instead of widening the page. The wrapped markup becomes
		// htmlContent, which getContent returns, and the WebView, once it exists, is given the
		// argument passed in.
		StringBuffer sb = new StringBuffer();
		sb.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all;\">");
		sb.append(htmlContent);
		sb.append("</p></body></html>");
		this.htmlContent = sb;
		if (contentView != null)
			contentView.loadDataWithBaseURL(null, htmlContent.toString(),
					"text/html", "UTF-8", null);
	}

}
