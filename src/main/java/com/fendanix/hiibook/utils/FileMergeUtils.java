/*
 * Packs an image and an audio file into one file behind an 8-byte header that holds their two
 * lengths, and unpacks such a file back into two files. mergeFiles writes the header with
 * DataOutputStream and then streams each source through transfer. split first checks through
 * isMergedFileValid that the file length matches the header, then reads the header again and
 * copies exactly each recorded length into its own file. copy closes the input it is given, while
 * copyPart closes the output it opens.
 */
package com.fendanix.hiibook.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 涂鸦图片与语音的合成文件（.pvg）：
 * 4 字节图片长度、4 字节语音长度（大端），随后是图片数据和语音数据。
 * 拆分后在同一目录得到同名的 .jpg 和 .mp3。
 */
public class FileMergeUtils {

    /**
     * Also the smallest file size that isMergedFileValid accepts.
     */
    private static final int HEADER_LENGTH = 8;

    /**
     * 把图片和语音合成一个文件
     */
    public static boolean mergeFiles(String imagePath, String audioPath, String mergedPath) {
        File image = new File(imagePath);
        File audio = new File(audioPath);
        // Both sources must be regular files; otherwise nothing is created.
        if (!image.isFile() || !audio.isFile()) {
            return false;
        }
        File merged = new File(mergedPath);
        File parent = merged.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(merged)));
            // Each length is cast to int, so the header keeps the low 32 bits, which readers mask
            // back as unsigned; sizes up to 4 GB minus one round-trip this way.
            out.writeInt((int) image.length());
            out.writeInt((int) audio.length());
            // copy closes each FileInputStream it receives; the audio stream is opened only after
            // the image has been fully written.
            copy(new FileInputStream(image), out, image.length());
            copy(new FileInputStream(audio), out, audio.length());
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written output so that a failed merge does not leave a file with
            // a header but incomplete data.
            merged.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 把合成文件拆分为 outDir 下的 baseName.jpg 和 baseName.mp3
     */
    public static boolean splitMergedFile(String mergedPath, String outDir, String baseName) {
        return split(mergedPath, outDir, baseName, ".mp3");
    }

    /**
     * 旧版的拆分：图片为 .jpg，语音为 .amr
     */
    public static boolean generateFile(String mergedPath, String outDir, String baseName) {
        return split(mergedPath, outDir, baseName, ".amr");
    }

    /**
     * 合成文件是否完整（文件长度与头部记录的长度一致）
     */
    public static boolean isMergedFileValid(String mergedPath, String imagePath, String audioPath) {
        File merged = new File(mergedPath);
        // A file shorter than the header cannot hold both lengths.
        if (!merged.isFile() || merged.length() < HEADER_LENGTH) {
            return false;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(merged));
            // Masking with 0xffffffffL reads the signed int as unsigned, so a stored -1 becomes
            // 4294967295 rather than a negative length.
            long imageLength = in.readInt() & 0xffffffffL;
            long audioLength = in.readInt() & 0xffffffffL;
            // Example: header lengths of 1000 and 500 make the file valid only if it is exactly
            // 1508 bytes long.
            return merged.length() == HEADER_LENGTH + imageLength + audioLength;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 把文件名的扩展名换成 extension（如 ".jpg"）
     */
    public static String replaceExtension(String path, String extension) {
        return removeExtension(path) + extension;
    }

    /**
     * 去掉文件名的扩展名
     */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        int separator = path.lastIndexOf('/');
        // Compares the last dot with the last '/', so a dot in a folder name is ignored: "a.b/c"
        // stays unchanged, while "a/b.c" gives "a/b".
        return dot > separator ? path.substring(0, dot) : path;
    }

    private static boolean split(String mergedPath, String outDir, String baseName, String audioExtension) {
        File merged = new File(mergedPath);
        // Validating first ensures the header lengths fit the file; the file is then opened again
        // because isMergedFileValid closed its own stream.
        if (!isMergedFileValid(mergedPath, null, null)) {
            return false;
        }
        File dir = new File(outDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Existing files with these names are overwritten.
        File image = new File(dir, baseName + ".jpg");
        File audio = new File(dir, baseName + audioExtension);
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(merged)));
            long imageLength = in.readInt() & 0xffffffffL;
            long audioLength = in.readInt() & 0xffffffffL;
            // Order matters: the image bytes follow the header directly and the audio follows the
            // image, so both copies share one stream position.
            copyPart(in, image, imageLength);
            copyPart(in, audio, audioLength);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    private static void copyPart(InputStream in, File target, long length) throws IOException {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
        try {
            transfer(in, out, length);
            out.flush();
        } finally {
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out, long length) throws IOException {
        try {
            transfer(in, out, length);
        } finally {
            closeQuietly(in);
        }
    }

    private static void transfer(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buffer = new byte[8192];
        long remaining = length;
        while (remaining > 0) {
            // Never reads past length, so the stream stays at the start of the next part; Math.min
            // also keeps the int cast within the 8192-byte buffer.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            // A file that ends early raises an IOException instead of looping forever on -1.
            if (read < 0) {
                throw new IOException("unexpected end of file");
            }
            out.write(buffer, 0, read);
            remaining -= read;
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
