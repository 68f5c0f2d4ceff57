/*
 * A dialog pinned to the bottom of the screen that offers a title, up to three item rows (item0 to
 * item2), a bottom item and a cancel view. Its setters store text in fields and also update the
 * matching view if it already exists, because the views are found only in onCreate. onCreate then
 * calls refreshViews to push the stored text, visibility flags and mode onto the views. The mode,
 * 1 to 4, decides which item rows are shown. A tap on any item or on cancel dismisses the dialog
 * first and then calls the matching listener method.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendanix.hiibook.R;

public class StandDialog extends Dialog implements View.OnClickListener {
	/**
	 * Empty strings mean that refreshViews keeps the layout's own text for the title, item0, item1
	 * and cancel.
	 */
	private String titleText = "";
	private String cancelText = "";
	private String item0Text = "";
	private String item1Text = "";
	private String item2Text = "";
	private String bottomItemText = "";
	private TextView item1View;
	private TextView item0View;
	private TextView item2View;
	private TextView bottomItemView;
	private TextView titleView;
	private TextView cancelView;

	/**
	 * These flags are read only in refreshViews, which runs from onCreate, and they can only hide
	 * views, never show them.
	 */
	private boolean titleVisible = true;
	private boolean item0Visible = true;
	private boolean item1Visible = true;

	private Object tag;

	/**
	 * The default mode is 1, which shows only the bottom item until setMode or a later applyMode
	 * call changes that.
	 */
	private int mode = 1;
	private OnDialogCickListener clickListener;

	public StandDialog(Context context, int theme) {
		super(context, theme);
	}

	public StandDialog(Context context) {
		super(context);
	}

	@Override
	public void onClick(View v) {
		// The title view also gets this listener, but its id has no case here, so it falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.item1:
			// The dialog is dismissed before the callback runs in every case, so a listener that
			// opens another dialog does so after this one has closed.
			dismiss();
			if (clickListener != null) {
				clickListener.onItem1Clicked(v);
			}
			break;
			case R.id.item2:
				dismiss();
				if (clickListener != null) {
					clickListener.onItem2Clicked(v);
				}
				break;
		case R.id.item0:
			dismiss();
			if (clickListener != null) {
				clickListener.onItem0Clicked(v);
			}
			break;
		case R.id.itemBottom:

			dismiss();
			if (clickListener != null) {
				clickListener.onBottomClicked(v);
			}
			break;
		case R.id.cancel:
			dismiss();
			if (clickListener != null) {
				clickListener.onCancelClicked(v);
			}
			break;

		default:
			break;
		}

	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views must be looked up here before refreshViews runs, since refreshViews
		// dereferences all six without null checks.
		setContentView(R.layout.dialog_email_opreate_layout);
		item1View = (TextView) findViewById(R.id.item1);
		item0View = (TextView) findViewById(R.id.item0);
		item2View = (TextView) findViewById(R.id.item2);
		bottomItemView = (TextView) findViewById(R.id.itemBottom);
		titleView = (TextView) findViewById(R.id.title);
		cancelView = (TextView) findViewById(R.id.cancel);
		item0View.setOnClickListener(this);
		item1View.setOnClickListener(this);
		item2View.setOnClickListener(this);
		bottomItemView.setOnClickListener(this);
		titleView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		refreshViews();
		Window window = getWindow();
		window.setWindowAnimations(R.style.popuStyle); // 添加动画
		// The window is placed at the bottom and stretched to full screen width, and the area
		// behind it is dimmed to 0.2.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM; // 对话框底部
		wl.width = WindowManager.LayoutParams.MATCH_PARENT; // 铺满屏幕宽
		wl.dimAmount = 0.2F; // 背景黑暗度
		window.setAttributes(wl);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

	}

	private void refreshViews() {
		// Text is set only when non-empty, so the layout's default text survives an unset field.
		if (!TextUtils.isEmpty(titleText)) {
			titleView.setText(titleText);
		}

		if (!TextUtils.isEmpty(item1Text)) {
			item1View.setText(item1Text);
		}
		if (!TextUtils.isEmpty(item0Text)) {
			item0View.setText(item0Text);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			cancelView.setText(cancelText);
		}

		if (titleVisible == false) {
			titleView.setVisibility(View.GONE);
		}
		if (item0Visible == false) {
			item0View.setVisibility(View.GONE);
		}
		if (item1Visible == false) {
			item1View.setVisibility(View.GONE);
		}
		// item2 and the bottom item are set even when empty, which clears any layout default text.
		item2View.setText(item2Text);
		bottomItemView.setText(bottomItemText);

		// applyMode runs last, so for modes 1 to 4 it sets item0 and item1 visibility itself and
		// overrides the hide flags. For example, hideItem0 followed by mode 2 leaves item0
		// VISIBLE.
		applyMode(mode);
	}

	public StandDialog setTitleText(String text) {
		this.titleText = text;
		if (titleView != null) {
			titleView.setText(text);
		}
		return this;
	}

	public StandDialog setItem0Text(String text) {
		this.item0Text = text;
		if (item0View != null) {
			item0View.setText(this.item0Text);
		}
		return this;
	}

	public StandDialog setItem1Text(String text) {
		this.item1Text = text;
		if (item1View != null) {
			item1View.setText(this.item1Text);
		}
		return this;
	}
	public StandDialog setItem2Text(String text) {
		this.item2Text = text;
		if (item2View != null) {
			item2View.setText(this.item2Text);
		}
		return this;
	}


	public StandDialog setBottomItemText(String text) {
		this.bottomItemText = text;
		if (bottomItemView != null) {
			bottomItemView.setText(text);
		}
		return this;
	}

	/**
	 * The array length picks the slots. For example, three strings go to item0, item1 and the
	 * bottom item. Null, empty or more than four strings change nothing, and the mode is not
	 * changed to match, so callers set it separately.
	 */
	public StandDialog setTexts(String[] texts) {
		if (texts != null) {

			switch (texts.length) {
			case 1:
				setBottomItemText(texts[0]);
				break;
			case 2:
				setItem0Text(texts[0]);
				setBottomItemText(texts[1]);
				break;
			case 3:
				setItem0Text(texts[0]);
				setItem1Text(texts[1]);
				setBottomItemText(texts[2]);
				break;
			case 4:
				setItem0Text(texts[0]);
				setItem1Text(texts[1]);
				setItem2Text(texts[2]);
				setBottomItemText(texts[3]);
				break;

			default:
				break;
			}
		}
		return this;
	}

	/**
	 * This does the same as setItem1Text.
	 */
	public StandDialog setItem1Caption(String caption) {
		this.item1Text = caption;
		if (item1View != null) {
			item1View.setText(this.item1Text);
		}
		return this;
	}

	/**
	 * Call this before the dialog is first shown, since only refreshViews applies the flag.
	 */
	public StandDialog hideTitle() {
		titleVisible = false;
		return this;
	}

	public StandDialog hideItem0() {
		item0Visible = false;
		return this;
	}

	/**
	 * Before onCreate, applyMode finds no views and does nothing, and refreshViews applies the
	 * stored mode later.
	 */
	public StandDialog setMode(int mode) {
		this.mode = mode;
		applyMode(mode);
		return this;
	}

	private void applyMode(int mode) {
		// The item0View check stands in for all four views, which onCreate finds together. Modes
		// outside 1 to 4 leave visibility as it is.
		if (item0View != null) {
			switch (mode) {
			case 1: // bottomItemView only

				item0View.setVisibility(View.GONE);
				item1View.setVisibility(View.GONE);
                item2View.setVisibility(View.GONE);
				bottomItemView.setVisibility(View.VISIBLE);
				break;
			case 2: // item0 + bottomItemView

				item0View.setVisibility(View.VISIBLE);
				item1View.setVisibility(View.GONE);
                item2View.setVisibility(View.GONE);
				bottomItemView.setVisibility(View.VISIBLE);
				break;
			case 3: // item0 + item 1

				item0View.setVisibility(View.VISIBLE);
				item1View.setVisibility(View.VISIBLE);
                item2View.setVisibility(View.GONE);
				bottomItemView.setVisibility(View.VISIBLE);
				break;
			case 4: // item0 + item 1+item2

				item0View.setVisibility(View.VISIBLE);
				item1View.setVisibility(View.VISIBLE);
				item2View.setVisibility(View.VISIBLE);
				bottomItemView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	public StandDialog setClickListener(OnDialogCickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public interface OnDialogCickListener {
		void onItem0Clicked(View v);

		void onItem1Clicked(View v);
		void onItem2Clicked(View v);

		void onBottomClicked(View v);

		void onCancelClicked(View v);
	}

	/**
	 * These are empty implementations, so callers can subclass this and override only the
	 * callbacks they need.
	 */
	public static class BottomStandDilogListener implements OnDialogCickListener {

		@Override
		public void onItem0Clicked(View v) {

		}

		@Override
		public void onItem1Clicked(View v) {

		}
		@Override
		public void onItem2Clicked(View v) {

		}

		@Override
		public void onBottomClicked(View v) {

		}

		@Override
		public void onCancelClicked(View v) {

		}

	}

}
