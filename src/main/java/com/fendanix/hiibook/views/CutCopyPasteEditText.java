/*
 * An EditText that tells one registered listener when the user cuts, copies or pastes through the
 * text context menu. onTextContextMenuItem lets the platform carry out the edit first, then calls
 * cut, copy or paste, and each of these forwards to the listener if one is set.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CutCopyPasteEditText extends EditText {
	private OnCutCopyPasteListener listener;

	public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener) {
		this.listener = listener;
	}

	public CutCopyPasteEditText(Context context) {
		super(context);
	}

	public CutCopyPasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		// The platform edit runs before the listener is called, so by then the text already shows
		// the cut or paste; the platform's result is returned unchanged.
		boolean consumed = super.onTextContextMenuItem(id);
		switch (id) {
		case android.R.id.cut:
			cut();
			break;
		case android.R.id.copy:
			copy();
			break;
		case android.R.id.paste:
			paste();
			break;
		}
		return consumed;
	}

	public void cut() {
		if (listener != null) {
			listener.onCut();
		}
	}

	public void copy() {
		if (listener != null) {
			listener.onCopy();
		}
	}

	public void paste() {
		if (listener != null) {
			listener.onPaste();
		}
	}

	public interface OnCutCopyPasteListener {
		public void onCut();
		public void onCopy();
		public void onPaste();
	}
}
