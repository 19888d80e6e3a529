/*
 * Computes MD5 digests through java.security.MessageDigest for whole arrays, array ranges and
 * UTF-8 strings, returning null instead of throwing when hashing fails.
 */
package com.jalrarix.poscore.util;

import java.security.MessageDigest;

/**
 * MD5.
 */

public final class MD5 {
    /**
     * 正常
     */
    public static byte[] md5(byte[] bytes) {
        return md5(bytes, 0, bytes.length);
    }

    /**
     * 计算部分
     */
    public static byte[] md5(byte[] bytes, int offset, int length) {
        byte[] md5 = null;
        try {
            // A new MessageDigest is made on each call, so no state is shared between calls.
            MessageDigest md = MessageDigest
                    .getInstance("MD5");
            md.update(bytes, offset, length);
            md5 = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
            md5 = null;
        }
        return md5;
    }

    public static byte[] md5(String s) {
        byte[] md5 = null;
        try {
            // A null string is hashed as the empty string.
            md5 = md5((s == null ? "" : s).getBytes("UTF8"));
        } catch (Exception e) {
            md5 = null;
        }
        return md5;
    }

    public static void main(String[] args) {
        System.out.println(HEX.bytesToHex(MD5.md5("")));
    }
}
