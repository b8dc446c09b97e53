/*
 * Encrypts text with AES in CBC mode without padding and returns it as lowercase hex; decrypt
 * reverses this by decoding the hex, decrypting, and cutting the text at its last '#'. Both
 * methods print the stack trace and return null on any failure.
 */
package com.lorvidor.lazymelon.commonlib;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static String HEX_CHARS = "0123456789ABCDEF";

    public static String encrypt(String key, String iv, String copy) {
        try {
            // The IV must encode to exactly 16 UTF-8 bytes here, or init throws and null is
            // returned.
            IvParameterSpec ivV = new IvParameterSpec(iv.getBytes("UTF-8"));
            // AES accepts only 16, 24 or 32 key bytes after UTF-8 encoding, and any other length
            // fails the same way.
            SecretKeySpec keyV = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // With NoPadding, doFinal throws unless the input byte length is a multiple of 16.
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, keyV, ivV);
            byte[] encrypted = cipher.doFinal(StringFormatUtils.padToLength16(copy).getBytes("UTF-8"));
            return bytesToHex(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String key, String iv, String data) {
        try {
            // Only the first 16 IV bytes are used, and a shorter IV throws.
            IvParameterSpec ivV = new IvParameterSpec(iv.getBytes("UTF-8"),0,16);
            SecretKeySpec keyV = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, keyV, ivV);
            byte[] original = cipher.doFinal(hexToBytes(data));
            if (original==null){
                return null;
            }
            String result = new String(original);
            // Everything from the last '#' on is dropped, so "ab#cd#xx" becomes "ab#cd". Text with
            // no '#' comes back whole.
            int index = result.lastIndexOf("#");
            result = index != -1 ? result.substring(0, index) : result;
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] hexToBytes(String str) {
        int length = str.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            // Each pair of hex digits becomes one byte, high digit first, so "1f" gives 1*16+15 =
            // 31. An odd-length string makes charAt(i+1) run past the end.
            bytes[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i+1), 16));
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        String result = "";
        if(bytes == null){
            return "";
        }else{
            for (int i = 0; i < bytes.length; i++) {
                // %02x prints a byte's unsigned value as two lowercase digits, so -1 becomes "ff".
                result += String.format("%02x", bytes[i]);
            }
            return result;
        }
    }
}
