package com.ixtavio.mobad.common.util;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of a signing certificate, as upper-case hex without separators.
 */
public class SignatureUtil {

    /**
     * @param algorithm "md5", "sha1" or "sha256"
     */
    public static String digest(String algorithm, Signature signature) throws NoSuchAlgorithmException {
        String name = algorithm.toUpperCase().replace("SHA", "SHA-");
        byte[] hash = MessageDigest.getInstance(name).digest(signature.toByteArray());
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.toString();
    }
}
