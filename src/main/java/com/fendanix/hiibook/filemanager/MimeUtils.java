/*
 * A static table, filled once in the class initializer, maps lower-case extensions to MIME types.
 * guessMimeTypeFromExtension is a plain lookup in it. FileCategoryHelper and FileIconHelper
 * lower-case the extension first, then read the type's prefix (image/, audio/, video/, text/) to
 * choose a category or an icon. Lookups are case-sensitive, so "JPG" itself finds nothing.
 */
package com.fendanix.hiibook.filemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types of the file extensions the picker deals with.
 */
public class MimeUtils {

    /**
     * Keys are extensions without the dot. Because put replaces, a second add for the same
     * extension would override the first.
     */
    private static final Map<String, String> extensionToMimeType = new HashMap<String, String>();

    static {
        // images
        add("jpg", "image/jpeg");
        add("jpeg", "image/jpeg");
        add("png", "image/png");
        add("gif", "image/gif");
        add("bmp", "image/bmp");
        add("webp", "image/webp");
        // audio
        add("mp3", "audio/mpeg");
        add("wav", "audio/x-wav");
        add("amr", "audio/amr");
        add("aac", "audio/aac");
        add("m4a", "audio/mp4");
        add("ogg", "audio/ogg");
        add("flac", "audio/flac");
        add("wma", "audio/x-ms-wma");
        add("mid", "audio/midi");
        add("midi", "audio/midi");
        // video
        add("mp4", "video/mp4");
        add("3gp", "video/3gpp");
        add("mkv", "video/x-matroska");
        add("avi", "video/x-msvideo");
        add("mov", "video/quicktime");
        add("wmv", "video/x-ms-wmv");
        add("flv", "video/x-flv");
        add("webm", "video/webm");
        add("mpeg", "video/mpeg");
        // Two extensions may share one type, as "mpg" and "mpeg" do here.
        add("mpg", "video/mpeg");
        add("rmvb", "video/vnd.rn-realvideo");
        // documents
        add("txt", "text/plain");
        add("log", "text/plain");
        add("csv", "text/csv");
        add("htm", "text/html");
        add("html", "text/html");
        add("xml", "text/xml");
        add("rtf", "application/rtf");
        add("pdf", "application/pdf");
        add("doc", "application/msword");
        add("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("xls", "application/vnd.ms-excel");
        add("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("ppt", "application/vnd.ms-powerpoint");
        add("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        // archives and packages
        add("zip", "application/zip");
        add("rar", "application/x-rar-compressed");
        add("7z", "application/x-7z-compressed");
        add("tar", "application/x-tar");
        add("gz", "application/x-gzip");
        add("apk", "application/vnd.android.package-archive");
    }

    private MimeUtils() {
    }

    /**
     * Called only from the static block, so the table is complete before any lookup.
     */
    private static void add(String extension, String mimeType) {
        extensionToMimeType.put(extension, mimeType);
    }

    /**
     * The MIME type of a lower-case extension without the dot, e.g. "pdf"; null when unknown.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        // Null and "" both give null. A file name without a dot, whose extension is "", therefore
        // counts as unknown, and callers fall back to Other or the generic icon.
        if (extension == null || extension.length() == 0) {
            return null;
        }
        // An extension missing from the table also gives null from the map.
        return extensionToMimeType.get(extension);
    }
}
