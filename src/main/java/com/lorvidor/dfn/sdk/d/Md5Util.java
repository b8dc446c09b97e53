/*
 * Maps a string to a name: the MD5 of its default-charset bytes, with each byte written as its
 * signed decimal value. A null input gives an empty string.
 */
package com.lorvidor.dfn.sdk.d;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String string) {
        if (string == null) {
            return "";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the raw bytes are encoded instead, so the result's length follows the
            // input's length.
            return toHex(string.getBytes());
        }
    }

    // 逐字节拼接十进制数值
    private static String toHex(byte[] bytes) {
        StringBuffer re = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Negative bytes keep their minus sign: bytes {-1, 10} give "-110".
            re.append(bytes[i]);
        }
        return re.toString();
    }

}
