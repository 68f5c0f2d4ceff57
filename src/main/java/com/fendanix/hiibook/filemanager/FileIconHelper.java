package com.fendanix.hiibook.filemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.ImageLoadProxy;

import java.util.Locale;

/**
 * The icon of a file row: a picture or video shows its own thumbnail, an installer package the
 * icon of the app inside it, other files the attachment icon of their type.
 */
public class FileIconHelper {

    private final Context context;

    public FileIconHelper(Context context) {
        this.context = context;
    }

    public void setIcon(FileInfo fileInfo, ImageView fileImage) {
        // Lower-casing is needed because MimeUtils keys and the checks below are all lower case:
        // "PHOTO.JPG" gives "jpg" and so "image/jpeg". A name without a dot gives "", for which
        // the MIME type is null.
        String ext = FileUtil.getExtFromFilename(fileInfo.fileName).toLowerCase(Locale.US);
        String mimeType = MimeUtils.guessMimeTypeFromExtension(ext);
        if (mimeType != null && (mimeType.startsWith("image/") || mimeType.startsWith("video/"))) {
            // The drawable passed here is the placeholder for the load. Images get
            // attachment_other and videos get attachment_video.
            ImageLoadProxy.displayWithPlaceholder("file://" + fileInfo.filePath, fileImage,
                    mimeType.startsWith("image/") ? R.drawable.attachment_other : R.drawable.attachment_video);
            return;
        }
        if (ext.equals("apk")) {
            PackageManager pm = context.getPackageManager();
            // Flags 0 ask for no extra details. A null result means the archive could not be read,
            // and the code falls through to the generic icon.
            PackageInfo info = pm.getPackageArchiveInfo(fileInfo.filePath, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                // The package is not installed, so both source paths are pointed at the archive
                // file to let loadIcon read the icon from it.
                appInfo.sourceDir = fileInfo.filePath;
                appInfo.publicSourceDir = fileInfo.filePath;
                fileImage.setImageDrawable(appInfo.loadIcon(pm));
                return;
            }
        }
        fileImage.setImageResource(getFileIcon(ext, mimeType));
    }

    /**
     * Extensions are checked before MIME prefixes, so "csv" (text/csv) gets the excel icon and
     * "html" gets the html icon rather than txt. An unparsed "apk" matches nothing and ends at
     * attachment_other.
     */
    private static int getFileIcon(String ext, String mimeType) {
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps") || ext.equals("rtf")) {
            return R.drawable.attachment_word;
        }
        if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et") || ext.equals("csv")) {
            return R.drawable.attachment_excel;
        }
        if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
            return R.drawable.attachment_ppt;
        }
        if (ext.equals("pdf")) {
            return R.drawable.attachment_pdf;
        }
        if (ext.equals("htm") || ext.equals("html")) {
            return R.drawable.attachment_html;
        }
        if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("tar") || ext.equals("gz")) {
            return R.drawable.attachment_rar;
        }
        if (mimeType != null && mimeType.startsWith("audio/")) {
            return R.drawable.attachment_voice;
        }
        if (mimeType != null && mimeType.startsWith("text/")) {
            return R.drawable.attachment_txt;
        }
        return R.drawable.attachment_other;
    }
}
