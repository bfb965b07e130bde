/*
 * Encrypts a body by encoding it as UTF-8, running the shared crypt routine and Base64-encoding
 * the bytes; decryption runs those steps in reverse. crypt builds a new Cipher on every call, so
 * the methods share no state.
 */
package com.telmeno.core.encode;

import com.telmeno.core.base.net.ServerSettings;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire encoding of request and reply bodies: AES-128-CBC (PKCS5 padding, the key as IV) with
 * ServerSettings.AES_KEY, in Base64. Plain JDK, so the stand-in server uses this class too.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encryptAesBody(String body) {
        return Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Throws IllegalArgumentException when the text is not such a body. */
    public static String decryptAesBody(String body) {
        try {
            // Surrounding whitespace, such as a trailing newline, is trimmed before Base64
            // decoding.
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
        } catch (IllegalStateException e) {
            // Only cipher failures arrive here, wrapped by crypt. A bad Base64 string already
            // throws IllegalArgumentException from the decoder.
            throw new IllegalArgumentException("body does not decrypt", e.getCause());
        }
    }

    private static byte[] crypt(int mode, byte[] input) {
        try {
            byte[] key = ServerSettings.AES_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
