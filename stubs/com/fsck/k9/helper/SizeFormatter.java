// Stand-in for the K-9 mail library (not served by Maven Central): formats a byte count for display.
package com.fsck.k9.helper;

import android.content.Context;

import java.util.Locale;

public class SizeFormatter {

    /** e.g. 512 B, 1.5 KB, 2.0 MB, 1.1 GB. */
    public static String formatSize(Context context, long size) {
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f GB", size / (1024.0 * 1024 * 1024));
        }
        if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024));
        }
        if (size >= 1024) {
            return String.format(Locale.US, "%.1f KB", size / 1024.0);
        }
        return size + " B";
    }
}
