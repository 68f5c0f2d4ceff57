/*
 * A recipient input that turns typed text into token TextViews once the text ends with a space.
 * The view is a vertical stack of horizontal rows, and the last row ends with the EditText. New
 * tokens go just before the field, or into a fresh row when the field has grown too narrow.
 * Backspace on an empty field deletes the token before it, or moves the field back to the end of
 * the row above. getAllText joins the texts of all rows. Only the two-argument constructor, the
 * one used by XML inflation, builds the field and its listeners.
 */
package com.fendanix.hiibook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

/**
 * 收件人联系人选择自定义输入框
 */
public class PersonEditText extends LinearLayout {
	private LinearLayout tokenContainer;
	private EditText inputField;

	/**
	 * This is the pixel width of the last committed text, measured with a default Paint.
	 */
	private int lastTextWidth;
	private int screenWidth;
	private String logTag = "CustomEditText";
	/**
	 * This is an estimate of the last token's right edge; the text watcher reads it to wrap early.
	 */
	private int lastItemRight = 0;

	public PersonEditText(Context context) {
		super(context);
	}

	public PersonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// The inflated layout becomes the first row, but it is only added in onFinishInflate, and
		// its root must be a LinearLayout.
		tokenContainer = (LinearLayout) View.inflate(context, R.layout.person_edittext, null);
		inputField = (EditText) tokenContainer.findViewById(R.id.et_input_contact);
		inputField.setBackgroundResource(0);
		inputField.setSingleLine();
		// getScreenSize casts the context to Activity, so any other context throws here.
		getScreenSize();
		inputField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This lock is the anonymous watcher, not the outer view.
				synchronized (this) {
				// 控制换行 Begin
				Log.debug(logTag, "et_input_contact width:" + inputField.getWidth() + "  " + inputField.getLeft());
				// The field wraps when it is narrower than a fifth of the screen or the last token
				// ends past four fifths. On a 1080 screen that means a width under 216 or
				// lastItemRight over 864.
				if (inputField.getWidth() < screenWidth / 5 || lastItemRight > screenWidth * 4 / 5) {
					LinearLayout parent = (LinearLayout) inputField.getParent();
					if (parent != null) {
						parent.removeView(inputField);
						LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayout linearLayout = new LinearLayout(getContext());
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.addView(inputField);
						addView(linearLayout, rowParams);
						inputField.requestFocus();
					}
				}
				// 控制换行 End
				if (s.toString().endsWith(" ")) {
						// setText appends a space, so text set from code is committed at once.
						commitInputAsTokens();
				}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputField.setOnKeyListener(new View.OnKeyListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Deleting only acts on key down, and only when the field is empty.
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						synchronized (this) {
							String s = inputField.getText().toString();
							if (s.isEmpty()) {
								int count = getChildCount();
								// The last row is the one holding the field.
								LinearLayout linear = (LinearLayout) getChildAt(count - 1);
								if (linear != null) {
									if (linear.getChildCount() <= 1) {
										// The first row holding only the field has nothing to
										// delete, so the key is left alone.
										if (count == 1) {
											return false;
										}
										// The field moves to the end of the previous row, and that
										// row's last token is deleted below.
										linear.removeView(inputField);
										removeView(linear);
										linear = (LinearLayout) getChildAt(count - 2);
										linear.addView(inputField);
										inputField.requestFocus();
									}
									if (linear.getChildCount() > 1) {
										// The field is the last child, so the child at count-2 is
										// the token just before it.
										linear.removeViewAt(linear.getChildCount() - 2);
									}
									linear.setFocusable(true);
								}
							}
						}
					}
				}

				// Returning false lets the EditText still handle the key itself.
				return false;
			}
		});
	}

	@SuppressLint("NewApi")
	public PersonEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first row is added after any XML children, so it ends up below them.
		addView(tokenContainer);
	}

	private synchronized void commitInputAsTokens() {
		String s = inputField.getText().toString();
		// Blank pieces are skipped and kept pieces are trimmed, e.g. "a, b " gives tokens "a" and
		// "b".
		String[] array = s.split(",");
		LinearLayout.LayoutParams tokenParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tokenParams.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		tokenParams.gravity = Gravity.CENTER_VERTICAL;
		tokenParams.setMargins(5, 5, 0, 0);
		for (int i = 0; i < array.length; i++) {
			String text = array[i];
			if (text.trim().length() == 0) {
				continue;
			} else {
				// The width is taken from the untrimmed text at the default Paint size, not the
				// token's own text size.
				lastTextWidth = (int) measureTextWidth(text);

				TextView item = new TextView(getContext());
				item.setGravity(Gravity.CENTER);
				item.setText(text.trim());
				item.setSingleLine();
				item.setBackgroundResource(R.drawable.writemail_receiver_bg);
				Log.debug(logTag, "in width:" + inputField.getWidth() + "  " + inputField.getLeft());
				
				// The field's row is measured and laid out now, as a row just made or tokens just
				// added here have not been through a layout pass and the field's width would be stale.
				LinearLayout row = (LinearLayout) inputField.getParent();
				row.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				row.layout(getPaddingLeft(), row.getTop(), getWidth() - getPaddingRight(), row.getTop() + row.getMeasuredHeight());

					// A new row starts when the field is no wider than a fifth of the screen plus
					// the text width. For example, screen 1080 and text 60 gives a field of 276 or
					// less; that row holds the token, then the field.
					if (inputField.getWidth() <= screenWidth / 5 + lastTextWidth) {
						((LinearLayout) inputField.getParent()).removeView(inputField);
						LinearLayout linearLayout = new LinearLayout(getContext());
						linearLayout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout.addView(item, tokenParams);
						linearLayout.addView(inputField);
						addView(linearLayout, rowParams);
						inputField.requestFocus();
					} else {
						((LinearLayout) inputField.getParent()).addView(item, ((LinearLayout) inputField.getParent()).getChildCount() - 1,
								tokenParams);
					}
				// Clearing re-enters onTextChanged, but empty text has no trailing space, so it
				// does not commit again.
				inputField.setText("");
				// This value is read by the text watcher's wrap test.
				lastItemRight = inputField.getLeft() + item.getWidth();
				inputField.requestLayout();
				}
			}
		inputField.setText("");
	}

	/**
	 * The measurement uses a new default Paint, so the text size is Paint's default.
	 */
	public static float measureTextWidth(String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		return paint.measureText(text);
	}

	public Editable getText() {
		return inputField.getText();
	}

	public void requestInputFocus() {
		if (inputField != null) {
			inputField.requestFocus();
		}
	}

	public void setText(CharSequence text) {
		// The trailing space makes the text watcher commit the text as tokens.
		inputField.setText(text + " ");
	}

	/**
	 * The EditText is a TextView too, so the field's text is included. Tokens "a" and "b" with an
	 * empty field build "a,b,," and return "a,b,".
	 */
	public String getAllText() {
		StringBuffer allText = new StringBuffer();

		for (int j = 0; j < getChildCount(); j++) {
			LinearLayout linearLayout = (LinearLayout) getChildAt(j);

			for (int i = 0; i < linearLayout.getChildCount(); i++) {
				View child = linearLayout.getChildAt(i);
				if (child instanceof TextView) {
					TextView textView = (TextView) child;
					allText.append(textView.getText().toString() + ",");
				}

			}
		}
		return allText.toString().substring(0, allText.length() - 1);
	}
}
