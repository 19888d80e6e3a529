/*
 * Converts between the server's JSON for contacts and the local Contack model, in both directions.
 * parseContacts turns a "list" array into Contack rows and swaps each server category id for a
 * local Assist id. toUploadContacts does the reverse for upload, swapping local Assist ids back to
 * server ids. parseSuccessResults reads the server's per-contact upload acknowledgements, and
 * parseBalanceMap reads balances keyed by contact id. The methods keep no state: Assist lookups go
 * through the AssistManager taken from BizFactory, and dates use the pattern yyyy-MM-dd
 * HH:mm:ss.SSS in GMT+8.
 */
package com.dornemex.youshang.android.scm.business.contack;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.InitialUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.contack.SuccessResult;
import com.dornemex.youshang.android.scm.model.contack.UploadContack;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactJsonMapper {
    
    private static final String TAG = ContactJsonMapper.class.getSimpleName();

    /**
     * Returns null for a null object and an empty list when "list" is absent. JSONException and
     * ParseException are wrapped in YSException carrying the original message. Anything else, such
     * as NumberFormatException from a malformed amount, reaches the caller unchanged. The result
     * sits in a SoftReference, so a caller must keep a strong reference to the list it takes out
     * or the garbage collector may clear it.
     */
    public static SoftReference<List<Contack>> parseContacts(JSONObject contactJson) {
        try {
            if (contactJson == null){
				return null;
			}
            JSONArray contacts = contactJson.optJSONArray("list");

            if (contacts == null){
                return new SoftReference<List<Contack>>(new ArrayList<Contack>());
            }

            List<Contack> contackList = new ArrayList<Contack>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            // Server times are read as GMT+8 whatever the device's own time zone is.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            AssistManager assistManager = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
            try {
                for (int i = 0; i < contacts.length(); i++) {
                    Contack contack = new Contack();
                    JSONObject jsonObj = contacts.getJSONObject(i);
                    // Both the server id (fid) and the local id come from customerid. getLong
                    // throws JSONException when that key is missing or not numeric, which aborts
                    // the whole parse.
                    contack.setFdbId(YSApplication.getServiceId());
                    contack.setFid(jsonObj.getLong("customerid"));
                    contack.setId(jsonObj.getLong("customerid"));
                    contack.setName(jsonObj.optString("name"));
                    contack.setLinkMan(StringUtil.nullToEmpty(jsonObj.optString("linkname")));
                    contack.setMobile(StringUtil.nullToEmpty(jsonObj.optString("mobile")));
                    contack.setPhone(StringUtil.nullToEmpty(jsonObj.optString("phone")));
                    contack.setNumber(jsonObj.optString("number"));

                    // optLong with default 0 never yields null after boxing, so 0 is what means no
                    // category. A non-zero server category is replaced by the id of the local
                    // Assist whose fid matches, and a category with no such Assist also becomes 0.
                    Long cCategoryId = jsonObj.optLong("cCategory", 0);
                    if (cCategoryId != null && cCategoryId != 0) {
                        Assist cAssist = assistManager.findByFid(cCategoryId);
                        if (cAssist != null) {
                            contack.setCcategory(cAssist.getId());
                        } else {
                        	contack.setCcategory(0l);
                        }
                    }else{
                    	contack.setCcategory(0l);
                    }

                    // Server state 1 becomes local state 0. Every other value, including a missing
                    // state read as 0, becomes 2.
                    contack.setState(jsonObj.optInt("state", 0) == 1 ? 0 : 2);

                    // An empty or missing modifyTime becomes the epoch, new Date(0). Any other
                    // text must match the formatter's pattern, or ParseException aborts the parse.
                    contack.setModifyRemoteTime(
                            TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObj.optString("modifyTime")))
                                    ? new Date(0) : sdf.parse(jsonObj.optString("modifyTime")));
                    Date date = Calendar.getInstance().getTime();
                    contack.setModifyTime(date);
                    // Data type 1 is what toUploadContacts checks: such rows upload their stored
                    // state, while data type 0 rows upload state 4.
                    contack.setDataType(1);
                    contack.setType(jsonObj.optInt("type"));
                    contack.setIsdelete(jsonObj.optInt("isDelete"));
                    contack.setInitial(InitialUtils.getInitial(contack.getName()));
                    // initDebt and balance default to "0" when absent, but an empty or non-numeric
                    // string makes new BigDecimal throw. periodMoney and amount become null when
                    // StringUtil.isNullString accepts them.
                    contack.setDebtInit(new BigDecimal(jsonObj.optString("initDebt", "0")));
                    contack.setPeriodMoney(StringUtil.isNullString(jsonObj.optString("periodMoney"))?null:new BigDecimal(jsonObj.optString("periodMoney")));
                    contack.setAmount(StringUtil.isNullString(jsonObj.optString("amount"))?null:new BigDecimal(jsonObj.optString("amount")));
                    contack.setIm(StringUtil.nullToEmpty(jsonObj.optString("im")));
                    contack.setAddress(StringUtil.nullToEmpty(jsonObj.optString("address")));
                    contack.setLinkmanId(jsonObj.optLong("linkmanId"));
                    contack.setDebt(new BigDecimal(jsonObj.optString("balance", "0")));
                    contack.setRemark(StringUtil.emptyIfNull(jsonObj.optString("remark",""))); // 客户的备注
                    // Level is parsed only when it looks numeric, otherwise it is 0. A decimal
                    // such as "2.5" passes isNumber but is not an integer, so it also becomes 0.
                    if(NumberUtils.isNumber(jsonObj.optString("level"))){
                    	contack.setLevel(NumberUtils.toInt(jsonObj.optString("level"), 0));
                    }else{
                    	contack.setLevel(0);
                    }

                    contackList.add(contack);
                }
            } catch (JSONException e) {
                throw new YSException(e.toString(), e.getCause());
            } catch (ParseException e) {
                throw new YSException(e.toString(), e.getCause());
            }

            return new SoftReference<List<Contack>>(contackList);
        } catch (Throwable throwable) {
			// sneakyThrow never returns. The throw keyword lets the compiler treat this path as
			// ending the method.
			throw ContactJsonMapper.<RuntimeException>sneakyThrow(throwable);
		}
    }

    /**
     * Builds one UploadContack per contact, in list order; a null list yields an empty list. A
     * null fid or linkman id is sent as 0, and null amount and period money pass through
     * DecimalUtils.nullToZero.
     */
    public static List<UploadContack> toUploadContacts(List<Contack> contackList) {

        List<UploadContack> uploadContackList = null;

        if (contackList == null) {
            uploadContackList = new ArrayList<UploadContack>();
        } else {
            uploadContackList = new ArrayList<UploadContack>();

			AssistManager assistManager = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);

            for (Contack contack : contackList) {
                UploadContack uploadData = new UploadContack();

                // The local id is sent as tempId, and parseSuccessResults reads a "tempId" back
                // from each acknowledgement.
                uploadData.setTempId(contack.getId());
                uploadData.setOnlineId(contack.getFid() == null ? 0 : contack.getFid());
                uploadData.setLinkmanId(contack.getLinkmanId() == null ? 0 : contack.getLinkmanId());// 客户联系人ID
                uploadData.setName(contack.getName());
                uploadData.setLinkman(contack.getLinkMan());
                uploadData.setNumber(contack.getNumber());

                // 客户的分类
                Long cCategoryId = contack.getCcategory();
                // Reverses the mapping in parseContacts: the local Assist id is looked up with
                // getById and its server fid is sent. For example, local category 12 whose Assist
                // has fid 3005 is sent as 3005. A category of 0, null or an Assist that is not
                // found sends 0.
                if (cCategoryId != null && cCategoryId != 0) {
                    Assist cAssist = assistManager.getById(cCategoryId);
                    if (cAssist != null) {
                        uploadData.setcCategory(cAssist.getFid());
                    } else {
                        uploadData.setcCategory(0L);
                    }
                } else {
                    uploadData.setcCategory(0L);
                }

                uploadData.setAmount(DecimalUtils.nullToZero(contack.getAmount()));
                uploadData.setPeriodMoney(DecimalUtils.nullToZero(contack.getPeriodMoney()));

                uploadData.setMobile(contack.getMobile());
                uploadData.setPhone(contack.getPhone());

                uploadData.setIm(contack.getIm());
                uploadData.setAddress(contack.getAddress());
                uploadData.setType(contack.getType());

                int state;

                // Data type 0 rows always upload state 4, whatever state they hold. Other rows,
                // such as those built by parseContacts with data type 1, send their own state.
                if (contack.getDataType() == 0) {
                    state = 4;
                } else {
                    state = contack.getState();
                }

                uploadData.setState(state);
                uploadData.setLevel(contack.getLevel()==null?0:contack.getLevel());
                uploadData.setRemark(contack.getRemark());

                uploadContackList.add(uploadData);
            }
        }

        return uploadContackList;
    }

    /**
     * Returns null for null input and an empty list when "successList" is missing. A missing
     * tempId in any entry throws JSONException out of the method, while onlineId, linkmanId and
     * state default to 0.
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject resultJson) throws JSONException {

        List<SuccessResult> successResults = null;

        if (resultJson != null) {

            JSONArray contactsState = resultJson.optJSONArray("successList");

            if (contactsState == null){
                successResults = new ArrayList<SuccessResult>();
			} else{

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                Date lastModifyTime;
                try {
                    // An empty or unparsable lastModifyTime becomes null, and then every result
                    // gets a null time.
                    lastModifyTime = TextUtils.isEmpty(StringUtil.nullToEmpty(resultJson.optString("lastModifyTime")))
                            ? null : sdf.parse(resultJson.optString("lastModifyTime"));
                } catch (ParseException e) {
                    e.printStackTrace();
                    lastModifyTime = null;
                }
                Calendar lastModifyTimeCal = Calendar.getInstance();
                lastModifyTimeCal.setTime(lastModifyTime == null ? new Date() : lastModifyTime);

                successResults = new ArrayList<SuccessResult>();

                for (int i = 0; i < contactsState.length(); i++) {
                    SuccessResult successResult = new SuccessResult();
                    JSONObject jsonObj = contactsState.getJSONObject(i);
                    successResult.setTempId(jsonObj.getLong("tempId"));
                    successResult.setOnlineId(jsonObj.optLong("onlineId"));
                    successResult.setLinkmanId(jsonObj.optLong("linkmanId"));
                    successResult.setFdbId(YSApplication.getServiceId());
                    // Each result takes the calendar's current time, then the calendar steps back
                    // one second, so the entries get distinct descending times. With
                    // lastModifyTime 10:00:05.000, the first three results get 10:00:05, 10:00:04
                    // and 10:00:03.
                    successResult.setLastModifyTime(lastModifyTime == null ? null : lastModifyTimeCal.getTime());
                    successResult.setState(jsonObj.optInt("state"));
                    if (lastModifyTime != null) {
                    	lastModifyTimeCal.add(Calendar.SECOND, -1);
                    }
                    successResults.add(successResult);
                }
            }
        }

        return successResults;
    }

    /**
     * Maps each contackId to its balance, both kept as the raw strings sent by the server. A
     * missing key or value is stored as an empty string, and a repeated contackId keeps the last
     * balance. A null object or a missing "list" gives null rather than an empty map.
     */
    public static Map<String, String> parseBalanceMap(JSONObject resultJson) throws JSONException {

        Map<String, String> balanceMap = null;

        if (resultJson != null) {

            JSONArray contactsState = resultJson.optJSONArray("list");

            if (contactsState != null) {
                balanceMap = new HashMap<String, String>();

                for (int i = 0; i < contactsState.length(); i++) {
                    JSONObject jsonObj = contactsState.getJSONObject(i);
                    balanceMap.put(jsonObj.optString("contackId"), jsonObj.optString("balance"));
                }
            }
        }

        return balanceMap;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the throwable is thrown as it is, checked or
        // not.
        throw (T) thrown;
    }
}
