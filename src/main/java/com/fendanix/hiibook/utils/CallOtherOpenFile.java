/*
 * Opens a file in another installed app: openFile builds an ACTION_VIEW intent whose data is a
 * content URI from FileProvider7 and whose type comes from getMimeType. If no app can handle that
 * intent, it shows a short toast instead of crashing.
 */
package com.fendanix.hiibook.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fendanix.hiibook.utils.fileprovider.FileProvider7;

import java.io.File;
import java.util.Locale;

/**
 * 用其他应用打开文件（按扩展名确定类型）
 */
public class CallOtherOpenFile {

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gives the receiving app temporary read access to the content URI, so it can open the
        // file without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider7.getUriForFile(context, file);
        intent.setDataAndType(uri, getMimeType(file));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Uses the text after the last dot, lower-cased, so "Report.PDF" looks up "pdf"; a name
        // without a dot looks up an empty extension.
        String extension = dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }
}
