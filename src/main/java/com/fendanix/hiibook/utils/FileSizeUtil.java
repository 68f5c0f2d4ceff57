/*
 * Measures the byte size of a file, or of a folder by recursively adding up every file inside it.
 * The total is converted to B, KB, MB or GB and rounded to two decimals.
 */
package com.fendanix.hiibook.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 文件大小：sizeType 1 为 B，2 为 KB，3 为 MB，4 为 GB（保留两位小数）
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * 文件的字节数，文件不存在时为 0
     */
    public static long getFileSize(File file) {
        // A missing path and a directory both give 0.
        return file.isFile() ? file.length() : 0;
    }

    /**
     * 文件大小，按 sizeType 换算
     */
    public static double getFileSize(String filePath, int sizeType) {
        return formatFileSize(getFileSize(new File(filePath)), sizeType);
    }

    /**
     * 文件或文件夹（含子文件夹）大小，按 sizeType 换算
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = file.isDirectory() ? getFolderSize(file) : getFileSize(file);
        return formatFileSize(blockSize, sizeType);
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        // listFiles returns null when the folder cannot be listed; that folder then counts as 0
        // bytes.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    private static double formatFileSize(long fileSize, int sizeType) {
        double value;
        switch (sizeType) {
            case SIZETYPE_KB:
                value = fileSize / 1024d;
                break;
            case SIZETYPE_MB:
                value = fileSize / 1048576d;
                break;
            case SIZETYPE_GB:
                value = fileSize / 1073741824d;
                break;
            // Any sizeType other than 2, 3 or 4 returns plain bytes, including SIZETYPE_B.
            default:
                value = fileSize;
                break;
        }
        // Rounds half up to two decimals: 1536 bytes in KB gives 1.5, and 1 000 000 bytes in MB
        // (0.9537…) gives 0.95.
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
