/*
 * Derives a hex string for an installed app from its package name and signing certificate.
 * getSignatureHash fetches the signatures through PackageManager and digests the first one with
 * bytesToHex. It then appends that result to the package name and digests the combined string with
 * hashHex. TtgPaymentFlow passes the result as the key for encrypting its payment request.
 */
package com.dornemex.youshang.android.sale.business.pay.ttg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    /**
     * Returns null for an empty name or a package that is not installed. Otherwise it returns the
     * certificates that PackageManager reports with GET_SIGNATURES.
     */
    public static Signature[] getAppSignatures(Context context, String packageName) {
        if ((packageName == null) || (packageName.length() == 0)) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return packageInfo.signatures;
    }


    public static String getSignatureHash(Context context, String packageName) {
        //获取检查测包名的签名信息
        Signature[] signatures = SignatureUtils.getAppSignatures(context, packageName);

        // Only the first signature is used. A package with no signatures gives an empty string
        // instead of a hash.
        String hash = packageName;

        if ((signatures == null) || (signatures.length == 0)) {
            hash = "";
        } else {
            hash = hashHex(packageName + bytesToHex(signatures[0].toByteArray()));
        }
        return hash;
    }

    /**
     * The bytes are first digested with MessageDigest, and only the digest is hex-encoded, as two
     * lowercase characters per byte. Any exception gives null.
     */
    public final static String bytesToHex(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c',
                'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(bytes);
            byte tmp[] = md.digest();
            char str[] = new char[tmp.length * 2];
            int k = 0;
            for (int i = 0; i < tmp.length; i++) {
                byte byte0 = tmp[i];
                // byte0 >>> 4 & 0xf takes the high nibble even after sign extension, so negative
                // bytes still index 0–15.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 计算摘要，然后转16进制字符串
     */
    public static String hashHex(String packageName) {
        MessageDigest digest;
        StringBuffer sb = new StringBuffer(packageName);
        try {
            digest = MessageDigest.getInstance("");
            StringBuffer buf = new StringBuffer();
            try {
                for (byte b : digest.digest(sb.toString().getBytes("UTF-8"))) {
                    // Integer.toHexString of a nibble from 0 to 15 is a single lowercase
                    // character, so each byte yields exactly two characters.
                    buf.append(Integer.toHexString((b&0xF0)>>>4));
                    buf.append(Integer.toHexString(b&0x0F));
                }
            } catch(UnsupportedEncodingException e) {
                byte[] bb = digest.digest(sb.toString().getBytes());
                for (byte b : bb) {
                    buf.append(Integer.toHexString((b&0xF0)>>>4));
                    buf.append(Integer.toHexString(b&0x0F));
                }
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

    }

}
