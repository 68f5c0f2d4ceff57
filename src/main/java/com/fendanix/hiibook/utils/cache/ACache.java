/*
 * Stores small values as one file per key under the ACache folder of the app cache directory. put
 * turns a string into UTF-8 bytes, or a Serializable into Java serialization bytes, and the
 * getters read the file back and decode it the same way. get returns one shared instance per
 * directory path, and the synchronized write and read let only one file access run at a time on
 * that instance. I/O failures are printed and swallowed, so a caller sees either nothing written
 * or a null result.
 */
package com.fendanix.hiibook.utils.cache;

import android.content.Context;

import com.fendanix.hiibook.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 小型文件缓存：每个 key 一个文件，保存在应用缓存目录的 ACache 下，可存字符串或可序列化对象。
 */
public class ACache {

    private static final String CACHE_DIR_NAME = "ACache";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Instances keyed by absolute cache path, guarded by the static synchronized get, so one app
     * cache folder maps to one object and therefore to one lock for write and read.
     */
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // Creates the folder on first use. The result of mkdirs is not checked, so a failure here
        // shows up only later, as an IOException that write prints.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        ACache cache = instances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            instances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    public void put(String key, String value) {
        // A null value throws NullPointerException here, before any file is touched.
        write(key, value.getBytes(UTF_8));
    }

    public void put(String key, Serializable value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // Closing before toByteArray flushes the block data that ObjectOutputStream buffers;
            // reading the bytes without closing or flushing first could leave out the end of the
            // stream.
            out.close();
            write(key, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 没有缓存时返回 null
     */
    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF_8);
    }

    /**
     * 没有缓存或读取失败时返回 null
     */
    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            // A file written by put(String) is not a serialization stream, so the header check
            // throws, the catch below prints the error and this method returns null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File fileOf(String key) {
        // The file name comes from StringUtils.encrypt(key), so get finds what put wrote only if
        // that call gives the same name for the same key every time.
        return new File(cacheDir, StringUtils.encrypt(key));
    }

    /**
     * Replaces the whole file. If a write fails partway, the partial file stays on disk, and a
     * later read returns it as it is.
     */
    private synchronized void write(String key, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Synchronized on the same instance as write, so within one ACache a read never overlaps a
     * write.
     */
    private synchronized byte[] read(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length only sets the starting buffer size; the loop reads to the end of the
            // stream, so the result does not depend on that size being exact.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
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
}
