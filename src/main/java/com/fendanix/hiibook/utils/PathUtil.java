package com.fendanix.hiibook.utils;

/**
 * 路径处理
 */
public class PathUtil {

    /**
     * 换掉文件的扩展名，如 changeSuffix("a/b.pvg", ".jpg") 得到 "a/b.jpg"
     */
    public static String changeSuffix(String path, String suffix) {
        return FileMergeUtils.replaceExtension(path, suffix);
    }
}
