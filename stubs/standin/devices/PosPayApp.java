// Stand-in for the POS app of a partner POS device (package com.ttg.smartphonepos2, an app of the
// device, no library class): the activity that TtgPayLauncher's launch resolves to. A print request
// prints its text on the console; any other request is answered as a POS app that can't do it.
package standin.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.dornemex.youshang.android.sale.business.pay.ttg.SignatureUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the launch's extras: "reqType", and "data", the request's JSON under AES (ECB, PKCS5
 * padding) and Base64, keyed with the signature hash of the caller named in "package_name". A print
 * request (4390, "printdata" the text) is printed and answered RESULT_OK with "msg"; any other, or
 * one it can't read, is answered RESULT_CANCELED with "msg" telling why.
 */
public class PosPayApp extends Activity {
    public static final String PACKAGE = "com.ttg.smartphonepos2";
    public static final int PRINT = 4390;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            if (request.getIntExtra("reqType", 0) != PRINT) {
                throw new UnsupportedOperationException("request type " + request.getIntExtra("reqType", 0));
            }
            String key = SignatureUtils.getSignatureHash(this, request.getStringExtra("package_name"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] json = cipher.doFinal(Base64.decode(request.getStringExtra("data"), Base64.NO_WRAP));
            System.out.println(new JSONObject(new String(json, StandardCharsets.UTF_8)).getString("printdata"));
            setResult(RESULT_OK, new Intent().putExtra("msg", "printed"));
        } catch (Exception e) {
            setResult(RESULT_CANCELED, new Intent().putExtra("msg", "can't do this request: " + e));
        }
        finish();
    }
}
