/*
 * Hashes a string's bytes with a MessageDigest and returns the digest as lowercase hex,
 * left-padded with zeros to 32 characters. If the algorithm is unavailable, it throws a
 * RuntimeException.
 */
package com.lorvidor.lazymelon.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Hex(String msg) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("");
            md5.update(msg.getBytes());
            digest = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("");
        }

        // Signum 1 keeps the value non-negative; toString drops leading zeros, which is why the
        // padding loop follows.
        BigInteger bi = new BigInteger(1, digest);
        String hex = bi.toString(16);
        // 左侧补零至 32 位
        while (hex.length() < 32) {
            hex = "0" + hex;
        }

        return hex;
    }
}
