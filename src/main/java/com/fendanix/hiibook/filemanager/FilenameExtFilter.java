/*
 * Accepts any directory, and any file whose text after the last dot, lowercased, is in the allowed
 * set; names without a dot are rejected. Because lookups are lowercased, only lowercase entries in
 * the set can ever match.
 */
package com.fendanix.hiibook.filemanager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 按扩展名筛选文件.
 */
public class FilenameExtFilter implements FilenameFilter {

    private HashSet<String> extensions;

    public FilenameExtFilter(String[] extensionSet) {
        extensions = new HashSet<>();
        // A null array leaves the set empty, so only directories pass.
        if (extensionSet == null)
            return;
        extensions.addAll(Arrays.asList(extensionSet));
    }

    public boolean isAllowedExtension(String ext) {
        return extensions.contains(ext.toLowerCase());
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (new File(dir + File.separator + filename).isDirectory())  // Allow dir to pass through
            return true;
        int lastDot = filename.lastIndexOf('.');
        if (lastDot != -1) {
            // Only the part after the last dot counts: "book.tar.gz" is checked as "gz".
            String ext = (String) filename.subSequence(lastDot + 1, filename.length());
            return isAllowedExtension(ext.toLowerCase());
        }
        return false;
    }

}
