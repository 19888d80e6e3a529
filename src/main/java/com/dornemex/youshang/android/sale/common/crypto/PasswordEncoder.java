package com.dornemex.youshang.android.sale.common.crypto;

import android.util.Base64;

import com.dornemex.youshang.android.sale.model.retail.TokenInfo;
import com.dornemex.youshang.android.scm.common.GsonUtils;

import java.io.UnsupportedEncodingException;

/**
 * Encodes what the POS exchanges with the retail open API in text form: a member's password as
 * the member record stores it, and the access token made of the retail login (TokenInfo as
 * JSON). The form is Base64 of the UTF-8 text, so decode(encode(s)) gives s back.
 */
public class PasswordEncoder {

    public static String encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String encode(TokenInfo tokenInfo) {
        try {
            return encode(GsonUtils.toJson2(tokenInfo));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @throws IllegalArgumentException when the text is not Base64
     */
    public static String decode(String encoded) throws UnsupportedEncodingException {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
    }
}
