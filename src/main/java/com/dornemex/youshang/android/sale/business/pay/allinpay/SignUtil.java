/*
 * Builds request signatures: sign joins the non-empty entries of a sorted parameter map, plus the
 * app key, as key=value pairs separated by '&' and returns the lowercase hex MD5 of their UTF-8
 * bytes. randomDigits supplies the random string that AllinpayPayService adds to each request
 * before signing.
 */
package com.dornemex.youshang.android.sale.business.pay.allinpay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 类描述：sign签名算法
 */

public class SignUtil {

    /**
     * Each byte is masked to 0..255 and written as two hex digits, padding values below 16 with a
     * zero, e.g. 0x0a gives "0a", so a digest is 32 characters; if MD5 is unavailable the input
     * bytes are returned as a string instead.
     */
    public static String md5Hex(byte[] input) {
        String ret;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(input);
            byte[] resultByte = digest.digest();
            StringBuffer result = new StringBuffer(2 * resultByte.length);

            for (int i = 0; i < resultByte.length; ++i) {
                int value = resultByte[i] & 255;
                if (value < 16) {
                    result.append('0');
                }

                result.append(Integer.toString(value, 16).toLowerCase());
            }

            ret = result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ret = new String(input);
        }

        return ret;
    }

    /**
     * A length of zero means four digits; a negative length gives an empty string because the loop
     * never runs.
     */
    public static String randomDigits(int length) {
        Random random = new Random();
        String randomStr = "";
        if (length == 0) {
            length = 4;
        }
        for (int i = 0; i < length; i++) {
            randomStr += String.valueOf(random.nextInt(10));
        }
        return randomStr;
    }

    /**
     * Changes the map in place: any old "sign" entry is removed and "key" is inserted so it sorts
     * among the parameters, then removed after hashing. E.g. {appid=1, body=, cusid=2} with key k
     * hashes "appid=1&cusid=2&key=k".
     */
    public static String sign(TreeMap<String, String> paramTree, String appKey)
            throws UnsupportedEncodingException {
        if (paramTree.containsKey("sign")) {
            paramTree.remove("sign");
        }

        paramTree.put("key", appKey);
        StringBuilder linkStr = new StringBuilder();

        // 按键排序拼接非空参数
        for (Map.Entry<String, String> entry : paramTree.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                linkStr.append(entry.getKey())
                        .append("=")
                        .append(entry.getValue()).append("&");
            }
        }

        // Drops the trailing '&'; the length check guards the case where no pair was appended.
        if (linkStr.length() > 0) {
            linkStr.deleteCharAt(linkStr.length() - 1);
        }

        String sign = md5Hex(linkStr.toString().getBytes("UTF-8"));
        paramTree.remove("key");
        return sign;
    }
}
