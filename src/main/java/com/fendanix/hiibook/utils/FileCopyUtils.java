/*
 * Reads a file from the app's assets as UTF-8 text and writes UTF-8 text to the app's private
 * files directory. Both methods report failure only through their return value, null or false,
 * after printing the stack trace. Each closes its stream in finally on every path.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 读取 assets 中的文本，保存文本到应用的私有文件
 */
public class FileCopyUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * assets 中文件的全部文本，读取失败时为 null
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4 KB chunks until end of stream and decodes only once at the end, so a
            // multi-byte UTF-8 character split across two chunks still decodes correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 把文本写入应用私有目录（getFilesDir）下的 fileName，覆盖原有内容
     */
    public static boolean save(Context context, String fileName, String content) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces an existing file of that name rather than appending to it.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
