// Stand-in for the app's own API server (not available): the private half of the RSA key pair
// made for the stand-in. The public half ships as src/main/assets/rsa_public_key.pem, which the
// app (LogController) encrypts the mail password with before /loginEmail.
package standin.server.accounts;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decrypts the "hope" parameter of /loginEmail: Base64 text of the password RSA-encrypted with
 * the public key (PKCS#1 v1.5 padding, or none as Android's bare "RSA" cipher does), one or more
 * blocks of the key's size.
 */
public class PasswordCipher {

    /**
     * PKCS#8, 1024 bits.
     */
    private static final String PRIVATE_KEY_PEM = ""
            + "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBALfQkCA/zWkTUcYa"
            + "91fYja08spQBaUWi8Fb1wIIJJSPDp7aX/gJdr1gFNULdYAKsbV5C/vqtzZbjLqZ8"
            + "1MGvMSJMiC79UzQZz8bNz+73h/jgSRKkshfDapp2DXul0zjSRg0wG/QxR1dTWpFA"
            + "oHivDHzqBr1yUchXa3Q8n5gJzMtZAgMBAAECgYBptf5NLaQ6O6wZnESHNrkz2eZx"
            + "i+Y48B38RNTzc8LyMIFxVzPztGE047nfvGSM5RD41trA29eSYRDhGoVY5iIAt2RO"
            + "ZiZWbK1BKTHUNNOTWt2mR3AHxCcs1DI1d7UnuT7Ffvdz7iLir1PEN5hrXDuJAZUq"
            + "1PwZ0PY53qIicogDKQJBAOspRYrkKYW/4BlYndqUxRcvVXbreID5yeN0ejvU2N0j"
            + "loVjvWoBOFwBoiX9iMI3OAdBnZ3COBSi1YrHUvDVTnsCQQDIGnl+dvGP+bEOgtO1"
            + "xvTRgKW899EneBNmK1cQnfE6P80Q7Eb8zg43Dj/eRrScWjZUR+09lwCccO0gNI5C"
            + "V487AkEA4y1r0VG6C0vh4pqJZLBz9oHzvn6cW3z0XJgZvdNR7dCDiTlhsxaaq8eo"
            + "LatQgs91gQ0Sh2UpaEYmpXsJ1T88IQJAL7eAeVPLztVwD1HLQnGrN7pBy4oc6hiM"
            + "J7T2EhRXzdghAoQVeXt5kE9pk4uwzggFJJvyStmTX7reEOv3cIKIuQJBAKW9/WUY"
            + "4YCfAxrYwz+sBOvOBr05eBNYnTSkA1KC4i/DE13QxyMhbCa1sJ+0JaO5/+uwatSG"
            + "CmIvDNcVmJM+RUE=";

    private final PrivateKey privateKey;

    public PasswordCipher() {
        try {
            byte[] der = Base64.getDecoder().decode(PRIVATE_KEY_PEM);
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text the app encrypted, or null when hope is not something encrypted with the public
     * key.
     */
    public String decrypt(String hope) {
        try {
            String base64 = hope.replace('-', '+').replace('_', '/');
            byte[] encrypted = Base64.getMimeDecoder().decode(base64);
            int blockSize = ((RSAPrivateKey) privateKey).getModulus().bitLength() / 8;
            if (encrypted.length == 0 || encrypted.length % blockSize != 0) {
                return null;
            }
            try {
                return decrypt(encrypted, blockSize, "RSA/ECB/PKCS1Padding");
            } catch (GeneralSecurityException e) {
                // Android's bare "RSA" cipher is RSA/ECB/NoPadding: the block is the text
                // right-aligned behind zero bytes.
                return decrypt(encrypted, blockSize, "RSA/ECB/NoPadding");
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String decrypt(byte[] encrypted, int blockSize, String transformation) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            byte[] block = cipher.doFinal(encrypted, offset, blockSize);
            int start = 0;
            if (transformation.endsWith("NoPadding")) {
                while (start < block.length && block[start] == 0) {
                    start++;
                }
            }
            plain.write(block, start, block.length - start);
        }
        return new String(plain.toByteArray(), "UTF-8");
    }
}
