package com.fendanix.hiibook.widgets.editor.button;

import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.widgets.editor.RichEditor;

/**
 * Each tap steps the HTML text size of the selection on: 4, 5, 2, 3, and round again (3 is the
 * normal size).
 */
public class FontScaleButton extends TextViewButton {

    private static final int[] SIZES = {3, 4, 5, 2};

    private int index = 0;

    public FontScaleButton(TextView textView, RichEditor editor) {
        super(textView, editor);
        setCommand("fontSize");
    }

    @Override
    public void onClick(View v) {
        index = (index + 1) % SIZES.length;
        editor.execCommand("fontSize", String.valueOf(SIZES[index]));
    }
}
