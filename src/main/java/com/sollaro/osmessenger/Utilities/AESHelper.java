/*
 * Encrypts and decrypts strings with one key and IV fixed at construction. Each call builds a
 * fresh Cipher through cipher(mode), so no cipher object is shared between calls. Every failure is
 * logged and turned into a null return instead of an exception.
 */
package com.sollaro.osmessenger.Utilities;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV taken from the given strings' UTF-8 bytes
 * (16 characters each); cipher text is Base64 (NO_WRAP). A failure (wrong key length, text that
 * is not our cipher text, null input) gives null.
 */
public class AESHelper {
    /**
     * An explicit charset, so results do not depend on the platform default.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final String key;
    private final String iv;

    public AESHelper(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String encryptAES(String plain) {
        try {
            // PKCS5 pads the UTF-8 bytes up to the next multiple of 16: a 5-byte text gives 16
            // bytes of cipher text, and a 16-byte text gives 32.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("AESHelper", "encrypt: " + e);
            return null;
        }
    }

    public String decryptAES(String encrypted) {
        try {
            // Malformed Base64, a bad-padding error from the wrong key or altered data, or a null
            // argument are all caught below and give null.
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, UTF8);
        } catch (Exception e) {
            Log.e("AESHelper", "decrypt: " + e);
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key bytes are used as they are: 16, 24 or 32 UTF-8 bytes mean AES-128, -192 or -256.
        // The IV must be exactly 16 bytes or init throws, and one non-ASCII character adds more
        // than one byte.
        c.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return c;
    }
}
