/*
 * Picks a Uri for a file according to the SDK level. From API 24 the authority must match a
 * FileProvider declared in the manifest whose paths cover the file; otherwise getUriForFile throws
 * IllegalArgumentException.
 */
package com.fendanix.hiibook.utils.fileprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 文件的 Uri：Android 7.0 起通过 FileProvider（authority 为 包名 + ".android7.fileprovider"），
 * 之前直接用 file:// Uri
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        }
        return Uri.fromFile(file);
    }
}
