package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose text is read with mail line endings: getCharacters() gives the text with
 * every "\n" as "\r\n".
 */
public class EolConvertingEditText extends EditText {

    public EolConvertingEditText(Context context) {
        super(context);
    }

    public EolConvertingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EolConvertingEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String getCharacters() {
        return getText().toString().replace("\n", "\r\n");
    }
}
