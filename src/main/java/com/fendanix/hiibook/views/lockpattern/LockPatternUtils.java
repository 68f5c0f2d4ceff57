/*
 * Stores and checks a 3x3 lock pattern by its hash. A pattern is turned into a digit string and
 * hashed with SHA-1, and the 20 hash bytes are written to gesture.key in the app's files
 * directory. checkPattern reads the whole file back and compares it byte for byte with the hash of
 * the candidate pattern, and clearLock deletes the file. savedPatternExists treats a missing or
 * empty file as no pattern, and checkPattern relies on that before reading.
 */
package com.fendanix.hiibook.views.lockpattern;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the gesture password: the SHA-1 of the pattern (its cells as the digits row*3+column) is
 * stored in the file gesture.key under the app's files directory; the pattern itself is never
 * stored.
 */
public class LockPatternUtils {

    private static final String LOCK_PATTERN_FILE = "gesture.key";

    private final File patternFile;

    public LockPatternUtils(Context context) {
        this.patternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
    }

    /** The cells as digits row*3+column, e.g. the top row left to right is "012". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Row 1, column 2 gives '0' + 5 = '5'.
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        for (int i = 0; i < string.length(); i++) {
            // Reverses patternToString: '5' gives index 5, row 5/3 = 1 and column 5%3 = 2. Unlike
            // patternToString, a null string is not turned into an empty result.
            int index = string.charAt(i) - '0';
            result.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return result;
    }

    private static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        try {
            // SHA-1 and UTF-8 are required on every Java platform, so both checked exceptions are
            // rethrown unchecked rather than handled.
            return MessageDigest.getInstance("SHA-1").digest(patternToString(pattern).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean savedPatternExists() {
        return patternFile.isFile() && patternFile.length() > 0;
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        byte[] hash = patternToHash(pattern);
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates the file first, so a new hash replaces the old one; on an
            // IOException the stack trace is printed and the method returns normally.
            out = new FileOutputStream(patternFile);
            out.write(hash);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /** Whether the pattern is the saved one. */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (!savedPatternExists()) {
            return false;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(patternFile);
            // The buffer is sized from the file length, and the loop keeps reading because one
            // read may return fewer bytes; if the stream ends early, the unread tail stays zero.
            byte[] stored = new byte[(int) patternFile.length()];
            int read = 0;
            while (read < stored.length) {
                int n = in.read(stored, read, stored.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Arrays.equals also compares lengths, so a stored file of any length other than 20
            // bytes never matches.
            return Arrays.equals(stored, patternToHash(pattern));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
        }
    }

    /** Removes the saved pattern. */
    public void clearLock() {
        // The result of delete is ignored; savedPatternExists turns false only if the delete
        // succeeded.
        patternFile.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
