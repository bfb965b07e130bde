/*
 * encodeString and decodeString mirror each other through one shared cipher helper. Text becomes
 * UTF-8 bytes, is encrypted, and is then Base64-encoded with the URL-safe flags; decoding undoes
 * the same steps in reverse. The encoder wraps any failure in an unchecked IllegalStateException,
 * while the decoder passes exceptions such as a wrong key or damaged text on to the caller.
 */
package velmetia.demo.bulesky.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game server's "parm" encoding: AES (ECB, PKCS5 padding) under the MD5 of the atk key, then
 * URL-safe Base64 without padding, so that the text can stand in a query string as it is.
 */
public class QMOHelperToServer {
    /**
     * Both directions share these flags, and decoding has to use the same ones to read back what
     * was encoded.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encodeString(String plain, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)), FLAGS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decodeString(String data, String key) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, FLAGS)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The 16-byte MD5 digest gives an AES-128 key whatever the length of the key string.
        byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(raw, "AES"));
        return cipher;
    }
}
