package com.crypt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the request and answer bodies, shared with the backend, and the app's signing digest.
 */
public class CryptUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final SecretKeySpec KEY =
            new SecretKeySpec("evrarex-proxy-16".getBytes(StandardCharsets.UTF_8), "AES");

    /** SHA-1 of the first signing certificate as hex, or "" when the package has none. */
    public static String init(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) return "";
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encryptAESData(byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decryptAESData(byte[] data) {
        return aes(Cipher.DECRYPT_MODE, data);
    }

    /** The bundled assets read through here are hidden resources that this build neither ships nor decodes. */
    public static byte[] decryptData(byte[] data) {
        throw new UnsupportedOperationException("hidden assets are not decoded");
    }

    private static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, KEY);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
