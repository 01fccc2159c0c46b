/*
 * Turns Base64 ciphertext back into UTF-8 text with AES in ECB mode and reports every cipher
 * failure as an IOException.
 */
package app.push.util;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the push server's answers: Base64 text of AES/ECB/PKCS5Padding ciphertext under the
 * UTF-8 bytes of the secret key.
 */
public class AesCrypto {
    public static String decrypt(String key, String text) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length fails at init.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (GeneralSecurityException e) {
            // Wrapping lets callers handle bad keys and bad padding along with I/O errors.
            throw new IOException(e);
        }
    }
}
