package com.dornemex.youshang.android.sale.business.pay.ttg;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request handed to the POS pay app: AES (ECB, PKCS5 padding) over the UTF-8 JSON,
 * keyed with the caller's signature hash, returned as Base64. A key that is not 16, 24 or 32
 * bytes long is refused with an exception.
 */
public class PosEncryptor {

    public static String encrypt(String data, String key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
