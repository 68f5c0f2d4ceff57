package com.fendanix.hiibook.filemanager;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Sorts the files of the external storage into categories (pictures, music, videos, documents,
 * archives, installer packages, other) by their extension, counts them and lists one category.
 * The storage is walked directly, hidden files and folders left out, so every file counts whether
 * or not the media store has seen it. query answers a cursor of the media-store shape: _id,
 * _data (the path), _size, date_modified (seconds).
 */
public class FileCategoryHelper {

    public enum FileCategory {
        All, Music, Video, Picture, Doc, Zip, Apk, Other
    }

    /** The categories the picker shows, in its order. */
    public static FileCategory[] sCategories = new FileCategory[]{
            FileCategory.Music, FileCategory.Video, FileCategory.Picture,
            FileCategory.Doc, FileCategory.Zip, FileCategory.Apk, FileCategory.Other
    };

    public static class CategoryInfo {
        public long count;
    }

    private static final String[] COLUMNS = {"_id", "_data", "_size", "date_modified"};

    private static final Set<String> docExtensions = new HashSet<String>();
    private static final Set<String> zipExtensions = new HashSet<String>();

    static {
        String[] docs = {"txt", "log", "csv", "rtf", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
                "wps", "et", "dps", "htm", "html", "xml"};
        for (String ext : docs) {
            docExtensions.add(ext);
        }
        String[] zips = {"zip", "rar", "7z", "tar", "gz"};
        for (String ext : zips) {
            zipExtensions.add(ext);
        }
    }

    private FileCategory curCategory = FileCategory.All;
    private final HashMap<FileCategory, CategoryInfo> categoryInfos = new HashMap<FileCategory, CategoryInfo>();

    public FileCategoryHelper(Context context) {
    }

    public void setCurCategory(FileCategory category) {
        curCategory = category;
    }

    public HashMap<FileCategory, CategoryInfo> getCategoryInfos() {
        return categoryInfos;
    }

    /**
     * Counts the files of every category of sCategories with one walk of the storage.
     */
    public void refreshCategoryInfo() {
        HashMap<FileCategory, CategoryInfo> counts = new HashMap<FileCategory, CategoryInfo>();
        for (FileCategory category : sCategories) {
            counts.put(category, new CategoryInfo());
        }
        List<File> files = new ArrayList<File>();
        collectFiles(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            counts.get(getCategoryFromPath(file.getName())).count++;
        }
        categoryInfos.clear();
        categoryInfos.putAll(counts);
    }

    /**
     * The files of one category, ordered by sort: name (A to Z, case ignored), size (smallest
     * first), date (newest first) or type (by extension, then name). All gives every file.
     */
    public Cursor query(FileCategory category, FileSortHelper.SortMethod sort) {
        List<File> all = new ArrayList<File>();
        collectFiles(Environment.getExternalStorageDirectory(), all);
        List<File> files = new ArrayList<File>();
        for (File file : all) {
            if (category == FileCategory.All || getCategoryFromPath(file.getName()) == category) {
                files.add(file);
            }
        }
        Collections.sort(files, comparatorFor(sort));
        MatrixCursor cursor = new MatrixCursor(COLUMNS, files.size());
        long id = 0;
        for (File file : files) {
            cursor.addRow(new Object[]{++id, file.getAbsolutePath(), file.length(), file.lastModified() / 1000});
        }
        return cursor;
    }

    private static Comparator<File> comparatorFor(FileSortHelper.SortMethod sort) {
        switch (sort) {
            case size:
                return new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.compare(f1.length(), f2.length());
                    }
                };
            case date:
                return new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return Long.compare(f2.lastModified(), f1.lastModified());
                    }
                };
            case type:
                return new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        int result = FileUtil.getExtFromFilename(f1.getName())
                                .compareToIgnoreCase(FileUtil.getExtFromFilename(f2.getName()));
                        if (result == 0) {
                            result = f1.getName().compareToIgnoreCase(f2.getName());
                        }
                        return result;
                    }
                };
            case name:
            default:
                return new Comparator<File>() {
                    @Override
                    public int compare(File f1, File f2) {
                        return f1.getName().compareToIgnoreCase(f2.getName());
                    }
                };
        }
    }

    /**
     * Adds the files under dir to files, going into sub-folders; names starting with a dot are
     * left out.
     */
    private static void collectFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }

    private static FileCategory getCategoryFromPath(String fileName) {
        String ext = FileUtil.getExtFromFilename(fileName).toLowerCase(Locale.US);
        if (ext.equals("apk")) {
            return FileCategory.Apk;
        }
        if (zipExtensions.contains(ext)) {
            return FileCategory.Zip;
        }
        if (docExtensions.contains(ext)) {
            return FileCategory.Doc;
        }
        String mimeType = MimeUtils.guessMimeTypeFromExtension(ext);
        if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
                return FileCategory.Picture;
            }
            if (mimeType.startsWith("audio/")) {
                return FileCategory.Music;
            }
            if (mimeType.startsWith("video/")) {
                return FileCategory.Video;
            }
        }
        return FileCategory.Other;
    }
}
