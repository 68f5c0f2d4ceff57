package com.fendanix.hiibook.emoji;

/**
 * One emoji: the text that stands for it in a message, e.g. "[微笑]", and the character shown for
 * it.
 */
public class Emojicon {

    private final String value;
    private final String emoji;

    public Emojicon(String value, String emoji) {
        this.value = value;
        this.emoji = emoji;
    }

    /** The text written into a message, e.g. "[微笑]". */
    public String getValue() {
        return value;
    }

    /** The character drawn in its place. */
    public String getEmoji() {
        return emoji;
    }
}
