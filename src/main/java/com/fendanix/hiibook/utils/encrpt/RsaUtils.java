/*
 * Turns a stream holding a PEM public key into a PublicKey. It drops the dash-armour lines, joins
 * the Base64 body and decodes it as an X.509 SubjectPublicKeyInfo for the RSA KeyFactory.
 */
package com.fendanix.hiibook.utils.encrpt;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA 公钥读取
 */
public class RsaUtils {

    /**
     * 从 PEM 格式（-----BEGIN PUBLIC KEY-----）的流读取 RSA 公钥
     */
    public static PublicKey loadPublicKey(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder base64 = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Skips every line that begins with five dashes, which covers the BEGIN and END
                // markers; trim removes spaces around each body line before the lines are joined.
                if (!line.startsWith("-----")) {
                    base64.append(line.trim());
                }
            }
        } finally {
            try {
                // Closing the reader also closes the stream passed in, so the caller cannot read
                // from it afterwards.
                reader.close();
            } catch (IOException ignored) {
            }
        }
        // Base64.decode throws IllegalArgumentException on bad input, and generatePublic throws
        // InvalidKeySpecException when the bytes are not an X.509-encoded RSA key; both reach the
        // caller through throws Exception.
        byte[] encoded = Base64.decode(base64.toString(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
