package com.fendanix.hiibook.filemanager;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;
import java.util.Locale;

/**
 * File name, size and date helpers of the file picker.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * The FileInfo of the file or folder at path; null when nothing is there.
     */
    public static FileInfo getFileInfo(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.fileName = file.getName();
        fileInfo.filePath = path;
        fileInfo.isDir = file.isDirectory();
        fileInfo.fileSize = file.isDirectory() ? 0 : file.length();
        fileInfo.modifiedDate = file.lastModified();
        return fileInfo;
    }

    /**
     * "a.tar.gz" gives "gz"; a name without a dot gives "".
     */
    public static String getExtFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1);
        }
        return "";
    }

    /**
     * "a.tar.gz" gives "a.tar"; a name without a dot is returned whole.
     */
    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return filename;
    }

    /**
     * The date and time in the device's formats, e.g. "2017/5/3 14:20".
     */
    public static String formatDate(Context context, long time) {
        Date date = new Date(time);
        return DateFormat.getDateFormat(context).format(date) + " "
                + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more: 512 gives "512 B", 1536 gives
     * "1.5 KB", 11534336 gives "11.0 MB".
     */
    public static String formatSize(long size) {
        final long KB = 1024;
        final long MB = KB * 1024;
        final long GB = MB * 1024;
        if (size >= GB) {
            return String.format(Locale.US, "%.1f GB", (float) size / GB);
        } else if (size >= MB) {
            return String.format(Locale.US, "%.1f MB", (float) size / MB);
        } else if (size >= KB) {
            return String.format(Locale.US, "%.1f KB", (float) size / KB);
        }
        return size + " B";
    }
}
