/*
 * Holds the fixed table from "[name]" tags to emoji characters and uses it in three ways: looking
 * up one tag, listing every tag in table order for the panel, and deleting text before an EditText
 * cursor so that a whole known tag goes in one step. The static block fills the table once when
 * the class loads, and nothing here changes it afterwards.
 */
package com.fendanix.hiibook.emoji;

import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emoji set: which "[name]" text stands for which character, in panel order.
 */
public final class DisplayRules {

    /**
     * A LinkedHashMap keeps insertion order, so the order of the put calls below is the order of
     * the panel; putting an existing key again would replace its character but keep its first
     * position.
     */
    private static final Map<String, String> RULES = new LinkedHashMap<String, String>();

    static {
        put("[微笑]", "\uD83D\uDE42");
        put("[大笑]", "\uD83D\uDE04");
        put("[偷笑]", "\uD83D\uDE0F");
        put("[可爱]", "\uD83D\uDE0A");
        put("[色]", "\uD83D\uDE0D");
        put("[亲亲]", "\uD83D\uDE18");
        put("[调皮]", "\uD83D\uDE1C");
        put("[呲牙]", "\uD83D\uDE01");
        put("[酷]", "\uD83D\uDE0E");
        put("[得意]", "\uD83D\uDE0C");
        put("[害羞]", "\u263A\uFE0F");
        put("[惊讶]", "\uD83D\uDE2E");
        put("[疑问]", "\uD83E\uDD14");
        put("[汗]", "\uD83D\uDE05");
        put("[尴尬]", "\uD83D\uDE13");
        put("[难过]", "\uD83D\uDE1E");
        put("[流泪]", "\uD83D\uDE22");
        put("[大哭]", "\uD83D\uDE2D");
        put("[发怒]", "\uD83D\uDE20");
        put("[抓狂]", "\uD83D\uDE2B");
        put("[睡]", "\uD83D\uDE34");
        put("[晕]", "\uD83D\uDE35");
        put("[闭嘴]", "\uD83E\uDD10");
        put("[吐]", "\uD83E\uDD22");
        put("[再见]", "\uD83D\uDC4B");
        put("[强]", "\uD83D\uDC4D");
        put("[弱]", "\uD83D\uDC4E");
        put("[OK]", "\uD83D\uDC4C");
        put("[胜利]", "\u270C\uFE0F");
        put("[握手]", "\uD83E\uDD1D");
        put("[鼓掌]", "\uD83D\uDC4F");
        put("[抱拳]", "\uD83D\uDE4F");
        put("[爱心]", "\u2764\uFE0F");
        put("[心碎]", "\uD83D\uDC94");
        put("[玫瑰]", "\uD83C\uDF39");
        put("[礼物]", "\uD83C\uDF81");
        put("[蛋糕]", "\uD83C\uDF82");
        put("[咖啡]", "\u2615");
        put("[啤酒]", "\uD83C\uDF7A");
        put("[太阳]", "\u2600\uFE0F");
        put("[月亮]", "\uD83C\uDF19");
        put("[炸弹]", "\uD83D\uDCA3");
    }

    private DisplayRules() {
    }

    private static void put(String value, String emoji) {
        RULES.put(value, emoji);
    }

    /** The character for "[name]", or null when the text is not an emoji. */
    public static String getEmoji(String value) {
        return RULES.get(value);
    }

    /**
     * Builds a fresh list from the map on each call, in table order, and wraps it read-only; the
     * emoji page uses its size as the index of its delete cell.
     */
    public static List<Emojicon> getAllEmojicons() {
        List<Emojicon> list = new ArrayList<Emojicon>();
        for (Map.Entry<String, String> e : RULES.entrySet()) {
            list.add(new Emojicon(e.getKey(), e.getValue()));
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Deletes what is before the cursor (or the selection): a whole "[name]" emoji when the cursor
     * follows one, else one character.
     */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // Either end is negative when the field has no cursor, so there is nothing to delete.
        if (start < 0 || end < 0) {
            return;
        }
        // A selection may run backwards, with start after end, hence min and max.
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        if (end == 0) {
            return;
        }
        int from = end - 1;
        // Example: in "ab[OK]" with the cursor at 6, the last '[' at or before index 5 is at 2,
        // and "[OK]" is a known tag, so indexes 2 to 6 go; an unknown "[x]" loses only its ']'.
        if (text.charAt(end - 1) == ']') {
            int open = text.toString().lastIndexOf('[', end - 1);
            if (open >= 0 && getEmoji(text.subSequence(open, end).toString()) != null) {
                from = open;
            }
        } else if (end >= 2 && Character.isLowSurrogate(text.charAt(end - 1))
                && Character.isHighSurrogate(text.charAt(end - 2))) {
            from = end - 2;
        }
        text.delete(from, end);
    }
}
