/*
 * Encrypts bytes as a single RSA block with PKCS#1 v1.5 padding, so the data must fit within the
 * key size minus 11 bytes; for a 1024-bit key that is at most 117 bytes.
 */
package com.fendanix.hiibook.utils.encrpt;

import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * 用 RSA 公钥加密（RSA/ECB/PKCS1Padding）
 */
public class StringCodec {

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
