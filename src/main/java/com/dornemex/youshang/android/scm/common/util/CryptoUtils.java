/*
 * AES-encrypts a string and Base64-encodes the result, and converts between hex strings and byte
 * arrays. Encryption derives a fixed-length key from the key text and uses the UTF-8 bytes of the
 * iv text directly as the initialization vector.
 */
package com.dornemex.youshang.android.scm.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    // 十六进制下数字到字符的映射数组
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static String encryptAes(String pwd, String iv, String key) {
        return encryptAesWithMode(pwd, iv, key, "AES/CBC/PKCS5Padding");
    }

    public static String encryptAesWithMode(String pwd, String iv, String key, String algo) {
        byte[] encrypted;
        try {
            Cipher cipher = Cipher.getInstance(algo);
            // The key is always 16 bytes. Shorter UTF-8 key text is padded with zero bytes, and
            // longer text is cut to its first 16 bytes.
            byte[] keyBytes = new byte[16];
            byte[] b = key.getBytes("UTF-8");
            int len = b.length;// 长度不足的部分补0
            if (len > keyBytes.length) {
                len = keyBytes.length;
            }
            System.arraycopy(b, 0, keyBytes, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            // CBC mode with AES needs a 16-byte IV, so the iv text must encode to exactly 16 UTF-8
            // bytes or init fails.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));// CBC模式，需要一个向量iv
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            encrypted = cipher.doFinal(pwd.getBytes("UTF-8"));

        } catch (Exception e) {
            // Any failure, including an unknown algo string or a wrong IV length, surfaces as an
            // unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
        return Base642.encode(encrypted);
    }

    /***
     * 将字符串表示的十六进制数据转换为字节数组
     * 
     * @param hexString
     * @return
     */
    public static byte[] hexToBytes(String hexString) {
        byte[] bRet = null;
        // Null, too short or odd-length input returns null. A pair that is not hex makes parseInt
        // throw NumberFormatException.
        if (hexString == null || hexString.length() < 2
                || hexString.length() % 2 != 0)
            return bRet;

        int nLen = hexString.length() / 2;
        bRet = new byte[nLen];
        for (int i = 0; i < nLen; i++) {
            int n = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            // The cast keeps the low 8 bits, so "ff" (255) is stored as -1.
            bRet[i] = (byte) n;
        }
        return bRet;
    }

    public static String bytesToHex(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        String hexStr = "";
        for (int n : bytes) {
            // Masking turns the signed byte back into 0..255, e.g. -1 into 255, which gives "ff".
            // Values below 16 get a leading zero, so every byte becomes two lowercase digits and
            // an empty array gives "".
            n &= 0xff;
            if (n < 16) {
                hexStr += "0" + Integer.toHexString(n);
            } else {
                hexStr += Integer.toHexString(n);
            }
        }
        return hexStr;

    }
}
