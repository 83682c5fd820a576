/*
 * Encrypts a string with AES under one fixed key made from salt's bytes. It returns the ciphertext
 * as URL-safe Base64, or null when any step throws.
 */
package com.renmetor.flux.rest.security;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CFCipher {

    private static final String TAG = CFCipher.class.getSimpleName();
    private static String algorithm = "AES";
    private static String salt = "PLACEHOLDER_KEY!";
    private static byte[] saltBytes;

    static {
        // getBytes uses the platform default charset, and getKey wraps these same bytes on every
        // call.
        saltBytes = CFCipher.salt.getBytes();
    }

    @SuppressLint("TrulyRandom")
    public static String encrypt(final String message) {
        String encodedMessage = null;
        try {
            final Key key = getKey();
            final Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encodedMessage = Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.URL_SAFE);
        }
        catch (final Exception e) {
            // no op
        }
        // Still null if any step above threw, including for a null message, so callers must check.
        return encodedMessage;
    }

    private static Key getKey() throws Exception {
        return new SecretKeySpec(saltBytes, algorithm);
    }
}
