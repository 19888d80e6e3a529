/*
 * Converts the remote batch download into Warranty objects and builds the string key that
 * identifies a batch by batch code, production date and SKU. parseWarranties reads each JSON row
 * field by field, defaulting missing numbers to 0 and passing text through StringUtil.emptyIfNull.
 * buildKey is what WarrantyService uses to match a stored batch with one already chosen, and
 * isSameWarranty compares two batches by that key.
 */
package com.dornemex.youshang.android.scm.business.warranty;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.warranty.Warranty;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarrantyUtils {

    public static List<Warranty> parseWarranties(final RemoteResponse response) throws YSException {
        // A null or unsuccessful response throws, with the server's return message appended when
        // there is one.
        if (response == null || !response.isSuccess()) {
            throw new YSException("下载批次响应错误" + (response == null ? "" : response.getReturnMsg()));
        }

        List<Warranty> warranties;
        try {
            JSONArray rows = response.getRequiredDataArray();
            // A response with no data array yields an empty list rather than null.
            if (rows == null) {
                warranties = new ArrayList<Warranty>();
            } else {
                warranties = new ArrayList<Warranty>();
                // One formatter serves the whole response; dates must be in year-month-day form.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < rows.length(); i++) {
                    Warranty warranty = new Warranty();
                    JSONObject obj = rows.optJSONObject(i);
                    warranty.setLocationId(obj.optLong("locationId", 0));
                    warranty.setSkuName(StringUtil.emptyIfNull(obj.optString("skuName")));
                    String prodDateStr = obj.optString("prodDate");
                    // Dates for which StringUtil.isNullLiteral holds are left unset instead of
                    // being parsed.
                    if (!StringUtil.isNullLiteral(prodDateStr)) {
                        warranty.setProdDate(simpleDateFormat.parse(prodDateStr));
                    }
                    // optDouble keeps fractions, so a quantity of 2.7 is stored as 2.7.
                    warranty.setQty(BigDecimal.valueOf(obj.optDouble("qty", 0)));
                    warranty.setLocationName(StringUtil.emptyIfNull(obj.optString("locationName")));
                    warranty.setRegistrationNo(StringUtil.emptyIfNull(obj.optString("registrationNo")));
                    warranty.setSafeDays(obj.optLong("safedays", 0));
                    warranty.setBatch(StringUtil.emptyIfNull(obj.optString("batch")));
                    // Every downloaded row gets type 0, the type WarrantyService filters on when
                    // choosing batches.
                    warranty.setType("0");
                    String validDateStr = obj.optString("validDate");
                    if (!StringUtil.isNullLiteral(validDateStr)) {
                        warranty.setValidDate(simpleDateFormat.parse(validDateStr));
                    }
                    warranty.setSkuId(obj.optLong("skuId", 0));
                    warranty.setProducer(StringUtil.emptyIfNull(obj.optString("producer")));
                    warranty.setInvId(obj.optLong("invId", 0));
                    warranty.setProLicense(StringUtil.emptyIfNull(obj.optString("proLicense")));
                    warranties.add(warranty);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // A single unparsable date discards the whole download: the method returns null, not a
            // partial list, so callers must check for null.
            warranties = null;
        }

        return warranties;
    }

    public static String buildKey(final Warranty warranty) {
        if (warranty == null) {
            return "";
        }
        String batch = warranty.getBatch() == null ? "" : warranty.getBatch();
        String prodDate = warranty.getProdDate() == null ? "" : DateUtils.formatDate(warranty.getProdDate());
        // Example: batch B1 with skuId 7 gives B1_ then the DateUtils-formatted production date
        // then _7; with no production date it is B1__7. Quantities are not part of the key.
        return batch + "_" + prodDate + "_" + String.valueOf(warranty.getSkuId());
    }

    public static boolean isSameWarranty(final Warranty warranty, final Warranty another) {
        // False when either side is null, even if both are.
        return warranty != null && another != null && buildKey(warranty).equals(buildKey(another));
    }
}
