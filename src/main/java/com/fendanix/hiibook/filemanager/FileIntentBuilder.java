/*
 * Builds Android intents for viewing one file and for sharing a selection of files, picking a MIME
 * type from the file name's extension. openFile asks getMimeType for the type; when the type is
 * unknown it shows a four-choice dialog and launches from the dialog's click handler, and
 * otherwise it launches an ACTION_VIEW intent at once. createShareIntent turns the non-directory
 * entries into file URIs and returns a single or multiple send intent. It returns null when
 * nothing can be shared.
 */
package com.fendanix.hiibook.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fendanix.hiibook.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Class builds intents for opening files and for share them.
 */
public class FileIntentBuilder {

    /**
     * On the direct path, startActivity throws ActivityNotFoundException when no app handles the
     * type, and that exception reaches the caller. FLAG_ACTIVITY_NEW_TASK is set on both launch
     * paths.
     */
    public static void openFile(Context context, final String path) {
        String type = getMimeType(path);

        if (TextUtils.isEmpty(type) || TextUtils.equals(type, "*/*")) {
            // unknown type: let the user pick how the file should be opened
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_select_type);
            // The caption order must match the case numbers below, because the click index `which`
            // selects the MIME type.
            final CharSequence[] captions = new CharSequence[4];
            captions[0] = context.getString(R.string.dialog_type_text);
            captions[1] = context.getString(R.string.dialog_type_audio);
            captions[2] = context.getString(R.string.dialog_type_video);
            captions[3] = context.getString(R.string.dialog_type_image);
            builder.setItems(captions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String filetype = "*/*";
                    switch (which) {
                        case 0:
                            filetype = "text/plain";
                            break;
                        case 1:
                            filetype = "audio/*";
                            break;
                        case 2:
                            filetype = "video/*";
                            break;
                        case 3:
                            filetype = "image/*";
                            break;
                        default:
                            break;
                    }
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(path)), filetype);
                    context.startActivity(intent);
                }
            });
            builder.show();
            // This return is needed because the dialog launches later from its listener. Without
            // it, the direct intent below would also start, with the unknown type.
            return;
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        context.startActivity(intent);
    }

    public static Intent createShareIntent(ArrayList<com.fendanix.hiibook.filemanager.FileInfo> selectedFileInfo) {
        Intent intent = null;
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Ends up holding the type of the last non-directory entry, and it is only used when
        // exactly one URI is collected. For example, the selection [dir, notes.txt] gives one URI
        // and the type guessed for "txt".
        String mimetype = "*/*";
        for (com.fendanix.hiibook.filemanager.FileInfo fileInfo : selectedFileInfo) {
            if (!fileInfo.isDir) {
                File file = new File(fileInfo.filePath);
                // The type is guessed from fileName, while the URI is built from filePath.
                mimetype = getMimeType(fileInfo.fileName);
                uris.add(Uri.fromFile(file));
            }
        }

        // An empty list, or one holding only directories, yields null rather than an intent.
        if (uris.size() == 0) {
            return null;
        }

        boolean multiple = uris.size() > 1;
        intent = new Intent(
                multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (multiple) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else {
            intent.setType(mimetype);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }

        return intent;
    }

    private static String getMimeType(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            String ext = filename.substring(dotPosition + 1, filename.length())
                    .toLowerCase();
            String mimetype = MimeUtils.guessMimeTypeFromExtension(ext);
            if (ext.equals("mtz"))
                mimetype = "application/miui-mtz";
            if (mimetype != null) {
                return mimetype;
            }
        }
        return "*/*";
    }
}
