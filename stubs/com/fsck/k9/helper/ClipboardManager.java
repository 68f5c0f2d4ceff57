// Stand-in for the K-9 mail library (not served by Maven Central): puts text on the system clipboard.
package com.fsck.k9.helper;

import android.content.ClipData;
import android.content.Context;

public class ClipboardManager {
    private final Context context;

    private ClipboardManager(Context context) {
        this.context = context;
    }

    public static ClipboardManager getInstance(Context context) {
        return new ClipboardManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void setText(String label, String text) {
        android.content.ClipboardManager cm =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
