package com.fendanix.hiibook.emoji;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows "[name]" emoji texts as emoji. The text itself keeps the "[name]" form (that is what is
 * sent and stored); a span draws the emoji over it.
 */
public class InputHelper {

    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    public InputHelper(Activity activity) {
    }

    /** The text with every known "[name]" drawn as its emoji. */
    public Spannable toEmojiSpannable(Resources res, String content) {
        SpannableString span = new SpannableString(content == null ? "" : content);
        applyEmojiSpans(span);
        return span;
    }

    /** Puts the emoji's "[name]" at the cursor (replacing any selection) and draws it. */
    public void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, emojicon.getValue());
        applyEmojiSpans(text);
    }

    private static void applyEmojiSpans(Spannable text) {
        for (EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (matcher.find()) {
            String emoji = DisplayRules.getEmoji(matcher.group());
            if (emoji != null) {
                text.setSpan(new EmojiSpan(emoji), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** Draws an emoji character in place of the text it covers. */
    static class EmojiSpan extends ReplacementSpan {

        private final String emoji;

        EmojiSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return (int) Math.ceil(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                         int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
