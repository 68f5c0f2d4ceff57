/*
 * Copies files through buffered streams and closes any number of streams while ignoring close
 * errors.
 */
package com.fendanix.hiibook.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class StreamUtil {

    /**
     * Does nothing for a null or empty array and skips null elements; each close error is printed
     * so the rest still get closed.
     */
    public static void closeQuietly(Closeable... inputs){
        if(inputs != null && inputs.length != 0) {
            for (Closeable input : inputs){
                if (input != null){
                    try {
                        input.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns false when the target's directory cannot be created or any read or write fails; data
     * moves in 4096-byte chunks.
     */
    public static boolean copyFile(File src, File tar) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        File parentFile = tar.getParentFile();
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            return false;
        }

        try {
            in = new BufferedInputStream(new FileInputStream(src));
            out = new BufferedOutputStream(new FileOutputStream(tar));
            int len;
            byte[] buf = new byte[4096];
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes both streams whether or not the copy succeeded, even when one is still null
            // because opening failed.
            closeQuietly(in, out);
        }
        return true;
    }
}
