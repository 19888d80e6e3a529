/*
 * Turns the server's system-profile JSON object into a SystemProfile. Flags sent as "1"/"0" text
 * become booleans, and missing keys give "", 0 or false for the fields read here.
 */
package com.dornemex.youshang.android.scm.business.sysprofile;

import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 系统配置解析服务
 * 
 */
public class SystemProfileParser {

    /**
     * A null object gives null, which SystemProfileSync treats as nothing to save.
     */
    public static SystemProfile parse(JSONObject data) throws YSException {
        if (data == null) {
            return null;
        }

        SystemProfile profile = new SystemProfile();

        try {
            // optString returns "" for a missing key, so a flag is true only when its value reads
            // exactly "1"; any other text, such as "true", gives false.
            profile.setBillRequiredCheck("1".equals(data.optString("BillRequiredCheck")));
            profile.setControlDate(data.optString("ControlDate"));
            // optInt yields 0 when the key is missing or not numeric.
            profile.setPricePrecision(data.optInt("PricePrecision"));
            profile.setQtyPrecision(data.optInt("QtyPrecision"));
            profile.setRequiredCheckStore("1".equals(data.optString("RequiredCheckStore")));

            profile.setCompanyName(StringUtil.emptyIfNull(data.optString("CompanyName")));

            profile.setCompanyAddr(StringUtil.emptyIfNull(data.optString("CompanyAddr")));

            profile.setPhone(StringUtil.emptyIfNull(data.optString("Phone")));

            profile.setCompanyPostalCode(StringUtil.emptyIfNull(data.optString("CompanyPostalCode")));

            profile.setDefaultInvAcctMethod(StringUtil.emptyIfNull(data.optString("DefaultInvAcctMethod")));

            profile.setFax(StringUtil.emptyIfNull(data.optString("Fax")));

            profile.setHasOnlineStore("1".equals(data.optString("HasOnlineStore", "0")));
            profile.setISSERNUM("1".equals(data.optString("ISSERNUM", "0")));
            profile.setISWARRANTY("1".equals(data.optString("ISWARRANTY", "0")));
            profile.setSkuRequired("1".equals(data.optString("SkuRequired", "0")));
            profile.setTaxRequiredCheck("1".equals(data.optString("TaxRequiredCheck", "0")));
            // A value that is not a decimal number, such as "abc", makes BigDecimal throw, and the
            // catch turns that into a YSException.
            profile.setTaxRequiredInput(new BigDecimal(data.optString("TaxRequiredInput", "0")));
            profile.setLastClearDate(StringUtil.emptyIfNull(data.optString("LastClearDate", "")));
            profile.setAutoFillSettAmount("1".equals(data.optString("AutoFillSettAmount", "0")));
            // The server key InvPriceIsTax feeds ProductPriceContainTax; SystemProfileRemote sends
            // the value back under the same key.
            profile.setProductPriceContainTax("1".equals(data.optString("InvPriceIsTax", "0"))?true:false);
        } catch (Exception e) {
            throw new YSException(e);
        }

        return profile;
    }
}
