/*
 * Shows a dimmed update prompt whose update button drives a small state field and reports to
 * OnDialogCickListener, while the other buttons only close the dialog. Title, description and the
 * force-update flag may be set before show(). They are kept in fields and applied in initViews
 * during onCreate, and the setters also update the views once they exist. Every close, including
 * cancelUpdate, goes through the dismiss listener set in bindListeners, which forwards to
 * onDismiss.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendanix.hiibook.R;

public class MyDialogUpdate extends Dialog {
	
	private TextView titleView;
	private TextView mainTitleView;
	private TextView descriptionView;
	private TextView ignoreView;
	private TextView laterView;
	private Button  updateButton;
	private View otherView;
	
	private String mainTitle = "";
	private String description = "";
	private boolean forceUpdate = false;
	private OnDialogCickListener listener;
	/**
	 * Only IDLE and RETRY let a tap start an update; in DOWNLOADING or PAUSED further taps do
	 * nothing.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_DOWNLOADING = 1;
	private final int STATE_PAUSED = 2;
	private final int STATE_RETRY = 3;
	private int state = STATE_IDLE;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (view == updateButton) {
			
				// Example: the first tap moves IDLE to DOWNLOADING and calls onUpdate, and a
				// second tap finds DOWNLOADING and returns. The state changes even with no
				// listener, and then the button text stays and onUpdate is not called.
				switch (state) {
				case STATE_IDLE:
					state = STATE_DOWNLOADING;
					break;
				case STATE_RETRY:
					state = STATE_DOWNLOADING;
					break;
				case STATE_DOWNLOADING:
				case STATE_PAUSED:
					return;
				default:
					break;
				}
				
				if (listener != null) {
					updateButton.setText(getContext().getResources().getString(R.string.app_update_updating));
					listener.onUpdate(view);
				}
				
			} else  {
				// Reached by the ignore and later views, the only other views given this handler.
				// Dismissing fires the OnDismissListener and so listener.onDismiss.
				dismiss();
			}
			
		}
	};
	
	public MyDialogUpdate(Context context, int theme) {
		super(context, theme);
	}

	public MyDialogUpdate(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_update_layout);
		initViews();
		
		Window window = getWindow();
		window.setWindowAnimations(R.anim.zoom_in);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.2f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		bindListeners();
		
	}
	
	/**
	 * cancel() also goes through dismissal, so onDismiss runs here too.
	 */
	public void cancelUpdate() {
		cancel();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		mainTitleView = (TextView) findViewById(R.id.txt_main_title);
		descriptionView = (TextView) findViewById(R.id.txt_main_descripiton);
		ignoreView = (TextView) findViewById(R.id.btn_update_ignoer);
		laterView = (TextView) findViewById(R.id.btn_update_later);
		updateButton = (Button) findViewById(R.id.btn_update_now);
		otherView = findViewById(R.id.other_view);
		
		ignoreView.setVisibility(View.GONE);
		// Cancelability is decided here, once: a forced update turns off back-key cancel and hides
		// otherView.
		if (forceUpdate) {
			setCancelable(false);
			otherView.setVisibility(View.GONE);
		} else 
			otherView.setVisibility(View.VISIBLE);
			
		mainTitleView.setText(mainTitle);
		setDescriptionText(description);
		
	}
	
	private void bindListeners() {
		ignoreView.setOnClickListener(clickListener);
		laterView.setOnClickListener(clickListener);
		updateButton.setOnClickListener(clickListener);
		// Touches outside the dialog never close it, even when the update is not forced.
		setCanceledOnTouchOutside(false);
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss();
				}
			}
		});
	}


	/**
	 * After onCreate this only toggles otherView, because setCancelable is applied solely in
	 * initViews, so a change made after show() leaves cancelability as it was.
	 */
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
		if (otherView != null) {
			if (forceUpdate)
				otherView.setVisibility(View.GONE);
			else 
				otherView.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public MyDialogUpdate setDescription(String description) {
		this.description = description;
		setDescriptionText(this.description);
		return this;
	}
	
	/**
	 * The text is parsed as HTML, so tags in it are rendered as formatting rather than shown as
	 * text.
	 */
	private void setDescriptionText(String destxt) {
		if (descriptionView != null) {
			descriptionView.setText(Html.fromHtml(destxt));
		}
	}
	
	public MyDialogUpdate setMainTitle(String mainTitle) {
		this.mainTitle = mainTitle;
		if (mainTitleView != null)
			mainTitleView.setText(this.mainTitle);
		return this;
	}

	public void setListener(OnDialogCickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogCickListener {

		public void onUpdate(View view);
		
		public void onDismiss();
	}

}
