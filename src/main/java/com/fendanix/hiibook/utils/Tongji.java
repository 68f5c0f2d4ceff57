/*
 * Appends one tab-separated record per call to files in the app's private files directory. On
 * export, it moves the pending records into the data file by appending them and then deleting the
 * pending file. append and exportTongjiData lock the same class monitor, so no record can be
 * written between the copy and the delete.
 */
package com.fendanix.hiibook.utils;

import android.content.Context;

import com.fendanix.hiibook.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 使用统计：搜索记录写入 hiibook_search，登录、退出、发信等记录先写入 hiibook_tongji，
 * exportTongjiData 把它们移到 hiibook_data；两个文件由 UploadDataService 上传后删除。
 * 每条记录一行：时间、事件、各字段，以 tab 分隔。
 */
public class Tongji {

    /**
     * File names under getFilesDir. PENDING_FILE holds records until exportTongjiData copies them
     * into DATA_FILE.
     */
    private static final String SEARCH_FILE = "hiibook_search";
    private static final String DATA_FILE = "hiibook_data";
    private static final String PENDING_FILE = "hiibook_tongji";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 搜索记录，type：1 邮件，2 联系人，3 会议
     */
    public static void writeSearchLog(String email, String keyword, String type) {
        // Goes straight to the search file, not through the pending file.
        append(SEARCH_FILE, "search", email, keyword, type);
    }

    public static void recordAccountLogin(Context context, String email, boolean success) {
        append(PENDING_FILE, "accountLogin", email, String.valueOf(success));
    }

    public static void recordLoginAttempt(Context context, String email, String message, boolean success) {
        append(PENDING_FILE, "loginAttempt", email, message, String.valueOf(success));
    }

    public static void recordLoginError(String email, String message) {
        append(PENDING_FILE, "loginError", email, message);
    }

    public static void uploadEmailLog(String email, String receivers, String title) {
        append(PENDING_FILE, "sendEmail", email, receivers, title);
    }

    public static void uploadLoginLog(Context context, String email, boolean success) {
        append(PENDING_FILE, "login", email, String.valueOf(success));
    }

    public static void uploadLogoutLog(Context context, String email, boolean success) {
        append(PENDING_FILE, "logout", email, String.valueOf(success));
    }

    /**
     * 把待上传的统计记录移到上传文件 hiibook_data
     */
    public static synchronized void exportTongjiData() {
        File pending = file(PENDING_FILE);
        if (!pending.exists()) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(pending);
            // Opened in append mode, so earlier exports still in DATA_FILE are kept.
            out = new FileOutputStream(file(DATA_FILE), true);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            // The input is closed before the delete, and then set to null so the finally block
            // skips it.
            in.close();
            in = null;
            // Only reached after a complete copy. If copying fails, the pending file stays and its
            // records are copied again on the next export.
            pending.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
    }

    private static synchronized void append(String fileName, String event, String... fields) {
        StringBuilder line = new StringBuilder();
        // For example, a login line reads: time in ms, tab, "login", tab, email, tab, "true".
        line.append(System.currentTimeMillis()).append('\t').append(event);
        for (String field : fields) {
            // Tabs and newlines inside a field become spaces, so each record stays one line with
            // fixed columns. A null field becomes an empty one.
            line.append('\t').append(field == null ? "" : field.replace('\t', ' ').replace('\n', ' '));
        }
        line.append('\n');
        OutputStream out = null;
        try {
            // Append mode; the file is created on the first write.
            out = new FileOutputStream(file(fileName), true);
            out.write(line.toString().getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static File file(String name) {
        return new File(MyApplication.getInstance().getFilesDir(), name);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
