/*
 * Converts between an int and four bytes in little-endian order (lowest byte first), at a given
 * offset in an array.
 */
package com.fendanix.hiibook.utils;

public class Methods {
    public static int bytesToInt(byte[] bytes) {
        return bytesToIntAt(bytes, 0);
    }

    public static int bytesToIntAt(byte[] bytes, int offset) {
        // If fewer than four bytes remain, the result is 0, which matches the encoding of zero.
        // Masking with 0xff stops sign extension, so {0x01,0x02,0,0} gives 0x0201 = 513.
        if (offset + 4 > bytes.length) return 0;
        return (bytes[offset + 0] & 0xff) << 0
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }

    public static byte[] intToBytes(int n) {
        byte[] buffer = new byte[4];
        intToBytesAt(n, buffer, 0);
        return buffer;
    }

    public static void intToBytesAt(int n, byte[] buffer, int offset) {
        // Writes nothing, without signalling, when the buffer lacks four bytes starting at offset.
        if (buffer.length < (offset + 4)) return;
        buffer[offset + 0] = (byte) ((n >> 0) & 0xff);
        buffer[offset + 1] = (byte) ((n >> 8) & 0xff);
        buffer[offset + 2] = (byte) ((n >> 16) & 0xff);
        buffer[offset + 3] = (byte) ((n >> 24) & 0xff);
    }
}
