/*
 * Turns the JSON body of a capital-transfer download into CapTrans bills, each carrying its
 * TransFunds entry list. Dates in the reply are read with one millisecond pattern fixed to the
 * GMT+8 zone, and a blank date becomes the epoch. Each bill gets a fresh local id, and its entries
 * are built from the bill's nested array. Any parse failure aborts the whole batch and is rethrown
 * wrapped in YSException.
 */
package com.dornemex.youshang.android.scm.business.capitaltransfer;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.capitaltransfer.CapTrans;
import com.dornemex.youshang.android.scm.model.capitaltransfer.TransFunds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CapTransJsonParser {

    /**
     * A null or key-less object gives an empty list rather than an error. Otherwise both the
     * "fund" array and every bill's "funds" array must exist, because getJSONArray throws when a
     * key is missing.
     */
    public static List<CapTrans> parseCapTrans(JSONObject jsonObject) {
        List<CapTrans> capTransList;

        if (jsonObject == null || jsonObject.length() == 0) {
            capTransList = new ArrayList<CapTrans>();
            return capTransList;
        }

        capTransList = new ArrayList<CapTrans>();

        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        // Server timestamps are read as GMT+8 wall time whatever the device zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            JSONArray array = jsonObject.getJSONArray("fund");
            // 以当前时间为起点，为每张单据生成递增的本地id
            long billLocalId = System.currentTimeMillis();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                CapTrans capTrans = new CapTrans();
                // The ids are consecutive and start at the current clock. For example, if the
                // clock reads 1000, three bills get 1000, 1001 and 1002. CapTransManager later
                // replaces this value with the stored one when the bill already exists locally.
                capTrans.setBillLocalId(billLocalId++);
                capTrans.setBillNo(obj.optString("billNo", ""));
                capTrans.setBillId(obj.optLong("billId", 0));
                // safeString plus isEmpty sends a missing or blank date to new Date(0) instead of
                // letting parse throw. A present but malformed date still throws and fails the
                // batch.
                capTrans.setCreateTime(TextUtils.isEmpty(StringUtil.safeString(obj.optString("createTime"))) ? new Date(0)
                        : dateFormat.parse(obj.optString("createTime")));
                capTrans.setBillDate(TextUtils.isEmpty(StringUtil.safeString(obj.optString("billDate"))) ? new Date(0)
                        : dateFormat.parse(obj.optString("billDate")));
                capTrans.setUserName(obj.optString("username", ""));
                capTrans.setRealName(obj.optString("realname", ""));

                capTrans.setAmount(DecimalUtils.parse(obj.optString("amount", "0")));
                capTrans.setDesc(obj.optString("desc", ""));
                // modifyLocalTime is the device's own time of parsing, not a server value.
                capTrans.setModifyLocalTime(Calendar.getInstance().getTime());
                capTrans.setModifyTime(TextUtils.isEmpty(StringUtil.safeString(obj.optString("modifyTime"))) ? new Date(0)
                        : dateFormat.parse(obj.optString("modifyTime")));

                // Every downloaded bill starts in state 0. CapTransManager's queries hide states 2
                // and 5.
                capTrans.setState(0);
                capTrans.setFailReason(obj.optString("failReason", ""));
                capTrans.setCheckName(obj.optString("checkName", ""));
                capTrans.setIsCheck(obj.optInt("isCheck", 0));
                capTrans.setCheckDate(TextUtils.isEmpty(StringUtil.safeString(obj.optString("checkDate"))) ? new Date(0)
                        : dateFormat.parse(obj.optString("checkDate")));
                JSONArray transFundsArray = obj.getJSONArray("funds");
                List<TransFunds> transFundsList = new ArrayList<TransFunds>();

                for (int j = 0; j < transFundsArray.length(); j++) {
                    JSONObject transFundsObj = transFundsArray.getJSONObject(j);
                    TransFunds transFand = new TransFunds();

                    // A missing amount is parsed from the string "0".
                    transFand.setAmount(DecimalUtils.parse(transFundsObj.optString("amount", "0")));
                    transFand.setRecAccountId(transFundsObj.optLong("recAccountId", 0));
                    transFand.setRecAccountName(transFundsObj.optString("recAccountName", ""));
                    transFand.setRecAccountNumber(transFundsObj.optString("recAccountNumber", ""));
                    transFand.setPayAccountId(transFundsObj.optLong("payAccountId", 0));
                    transFand.setPayAccountName(transFundsObj.optString("payAccountName", ""));
                    transFand.setPayAccountNumber(transFundsObj.optString("payAccountNumber", ""));
                    transFand.setEntryId(transFundsObj.optInt("entryId", 0));
                    transFand.setPayMethodId(transFundsObj.optLong("payMethodId", 0));
                    transFand.setPayMethodName(transFundsObj.optString("payMethodName", ""));
                    transFand.setRefNo(transFundsObj.optString("refNo", ""));
                    transFand.setDesc(StringUtil.safeString(transFundsObj.optString("desc", "")));
                    transFundsList.add(transFand);
                }
                capTrans.setTransFundsEntry(transFundsList);

                capTransList.add(capTrans);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The wrapper takes e's text and e's cause, not e itself. sneakyThrow's return type
            // only lets the statement read as a throw, because the method never returns normally.
            throw sneakyThrow(new YSException(e.toString(), e.getCause()));
        }
        return capTransList;
    }

    // 抛出受检异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the given throwable is thrown unchanged.
        throw (T) thrown;
    }

}
