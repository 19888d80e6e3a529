/*
 * Maps other income and expense bills between the server's JSON and local model objects.
 * parseOtherBills turns each server bill into an OtherIn for type 0 or an OtherEx for any other
 * type, with its entries, and replaces the server fids of settlement account, contact and entry
 * category with local row ids. buildUploadOri goes the other way, turning local ids back into fids
 * and reading entries from the database. parseSuccessResults reads the server's reply to a commit.
 * Both directions depend on settlement accounts, contacts and assist data already being stored
 * locally.
 */
package com.dornemex.youshang.android.scm.business.oris;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.oris.Oris;
import com.dornemex.youshang.android.scm.model.oris.Other;
import com.dornemex.youshang.android.scm.model.oris.SuccessResult;
import com.dornemex.youshang.android.scm.model.oris.UploadOri;
import com.dornemex.youshang.android.scm.model.oris.UploadOris;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它收支 解析
 * 例:{"oris":[{"amount":3.0,"typeId":0,"desc":"B","entryId":2},{"amount":1.0,"typeId":0,"desc":"A","entryId":1}]}
 *
 */
public class OtherBillMapper {

	/**
	 * SneakyThrows lets checked exceptions leave without a throws clause. Bills are appended to
	 * oriList one at a time, so when a later bill fails, the bills before it stay in the caller's
	 * list as the exception propagates.
	 */
	@SneakyThrows
	public static void parseOtherBills(int type, List oriList, JSONObject jsonObject) {

		// Server timestamps are parsed with milliseconds in GMT+8 whatever the device zone. Below,
		// a missing or empty timestamp becomes new Date(0), the epoch, instead of being parsed.
		SimpleDateFormat formmater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		formmater.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		try {

            ContackBiz contackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
            AssistManager assistManager=(AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
            SettAcctManager settAcctManager = new SettAcctManager(DatabaseHelper.getDatabaseHelper(YSApplication.getContext()));
            // The bills arrive in the "ori" array; getJSONArray throws when it is absent, which
            // ends up as a YSException.
            JSONArray mArrayOri = jsonObject.getJSONArray("ori");

            // 本地id
            long currentTimeMillis = System.currentTimeMillis();
            // Local ids start at the current time and rise by one per bill, so three bills parsed
            // at millisecond 1000 get 1000, 1001 and 1002 and never collide within one batch.
            for (int i = 0; i < mArrayOri.length(); i++) {
                JSONObject json = mArrayOri.getJSONObject(i);
                Other other;
                // Only type 0 yields income bills; every other value, including the 1 that
                // OtherExConverter passes, yields expense bills.
                if (type == 0) {
                    other = new OtherIn();
                } else {
                    other = new OtherEx();
                }

                // 本地id
                other.setBillLocaId(currentTimeMillis++);
                // 单据编号
                other.setBillNo(json.optString("billNo", ""));
                // 单据id
                other.setBillId(json.optLong("billId", 0L));

                // 创建时间
                other.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(json.optString("createTime")))?new Date(0):formmater.parse(json.optString("createTime")));

                //日期
                other.setBillDate(TextUtils.isEmpty(StringUtil.nullToEmpty(json.optString("billDate")))?new Date(0):formmater.parse(json.optString("billDate")));


                // 账号
                other.setUserName(json.optString("username", ""));

                // 真实姓名  realname
                other.setRealName(json.optString("realname", ""));

                // 结算账户Id
                /*
                 * 服务器给的结算账号id，并不代表本地结算账户id
				 * 要根据服务器中的fid 找到本地的结算账户id。 如果没有匹配结果则为空
				 */
                String accountId = json.optString("accountId", "");
                // The matched local id is stored as a string; a missing accountId and an unmatched
                // fid both leave it empty rather than null.
                if (!StringUtil.isNullString(accountId)) {
                    SettAcct settAcct = settAcctManager.findBy("fid", accountId);
                    if (settAcct != null) {
                        other.setAccountId(String.valueOf(settAcct.getId()));
                    } else {
                        other.setAccountId("");
                    }
                } else {
                    other.setAccountId("");
                }
                // 结算账户编号
                other.setAccountNumber(json.optString("accountNumber", ""));
                // 结算账户名称
                other.setAccountName(json.optString("accountName", ""));
                // 合计金额
                String totalAmount = json.optString("totalAmount", "0");
                // Amounts are read as text, defaulting to "0" when the key is absent, before
                // DecimalUtils converts them.
                other.setTotalAmount(DecimalUtils.parseSafe(totalAmount));

                // 优惠金额  disamount
                String disamount = json.optString("disamount", "0");
                other.setDisamount(DecimalUtils.parseSafe(disamount));

                // 修改本地时间
                other.setModifyLocalTime(Calendar.getInstance().getTime());

                // 修改服务器时间
                other.setModifyTime(TextUtils.isEmpty(StringUtil.nullToEmpty(json.optString("modifyTime")))?new Date(0):formmater.parse(json.optString("modifyTime")));

                // 往来单位 buId
                String buId = json.optString("buId", null);
                // Unlike the account, a missing or unmatched contact leaves buId null rather than
                // empty.
                if (!StringUtil.isNullString(buId)) {

                    Contack contack = contackBiz.findFirstByField("fid", buId);
                    if (contack != null) {
                        other.setBuId(String.valueOf(contack.getId()));
                    } else {
                        other.setBuId(null);
                    }
                } else {
                    other.setBuId(null);

                }

                //数据来源:线上
                other.setDataType(1);
                //线上记录默认为未提交
                other.setState(0);

                // 签核失败原因
                other.setFailReason(json.optString("failReason", ""));
                // 审核人
                other.setCheckName(json.optString("checkName", ""));
                // 是否审核
                other.setIsCheck(json.optInt("isCheck", 0));
                // 审核时间
                other.setCheckDate(TextUtils.isEmpty(StringUtil.nullToEmpty(json.optString("checkDate")))?new Date(0):formmater.parse(json.optString("checkDate")));

                // 解析分录
                JSONArray orisJsonArray = json.getJSONArray("oris");
                // getJSONArray("oris") throws when a bill lacks an entries array, which fails the
                // whole parse rather than giving an empty entry list.
                List<Oris> orisList = new ArrayList<Oris>();
                for (int k = 0; k < orisJsonArray.length(); k++) {
                    JSONObject orisJson = orisJsonArray.getJSONObject(k);
                    Oris oris = new Oris();
                    String amount = orisJson.optString("amount", "0");
                    oris.setAmount(DecimalUtils.parseSafe(amount));

                    // typeId is a server assist fid and is replaced by the local Assist id. 0
                    // stands for no category, both when the server sends 0 and when no local
                    // assist has that fid.
                    Long typeId = orisJson.optLong("typeId", 0);
                    if (typeId != null && 0 != typeId) {
                        Assist locBd = assistManager.findByFid(typeId);
                        if (locBd != null) {
                            oris.setTypeId(locBd.getId());
                        } else {
                            oris.setTypeId(0L);
                        }
                    } else {
                        oris.setTypeId(0L);
                    }

                    oris.setEntryId(orisJson.optInt("entryId", 0));
                    String desc = orisJson.optString("desc", "");
                    oris.setDesc(StringUtil.nullToEmpty(desc));
                    orisList.add(oris);
                }
                other.setOrisEntry(orisList);
                oriList.add(other);
            }

        } catch (Exception e) {
            // Every failure inside the loop, such as a bad timestamp or a missing array, is
            // rethrown as YSException with the original exception's text and its cause.
            throw new YSException(e.toString(), e.getCause());
        }

    }

    /**
     * Builds one upload record from a stored bill and appends it to uploadOris. Entries are loaded
     * from the database by the bill's local id, not taken from getOrisEntry, so they must already
     * be saved under billLocaId.
     */
    public static void buildUploadOri(int type, Other other, List<UploadOri> uploadOris) throws YSException {

        UploadOri upload = new UploadOri();
        upload.setTempId(other.getBillLocaId());
        //没有线上id时默认为0
        upload.setOnlineId(other.getBillId() == null ? 0l : other.getBillId());

        // Bills created locally (dataType 0) are sent with state 0. Downloaded bills still at
        // state 0 are sent as 3 when checked and 4 when not, and any other state is sent
        // unchanged. For example, a downloaded bill with state 0 and isCheck 1 goes out as 3.
        int state;
        if (other.getDataType() == 0) {
            state = 0;
        } else {
            if (other.getState() == 0) {
                //已审核
                if (other.getIsCheck() == 1) {
                    state = 3;
                } else {
                    //未审核
                    state = 4;
                }
            } else {
                state = other.getState();
            }
        }
        upload.setState(state);

        //设置往来单位
        if (!StringUtil.isNullString(other.getBuId())) {

            // buId holds a local contact id, so the contact is looked up by "id" to send its
            // server fid and name. With no match, contact 0 and an empty name are sent.
            Contack contack = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("id", other.getBuId());
            if(contack!=null) {
                upload.setBuId(contack.getFid());
                upload.setContactName(String.valueOf(contack.getName()));
            }else{
                upload.setBuId(0L);
                upload.setContactName("");
            }
        } else {
            upload.setBuId(0L);
            upload.setContactName("");

        }

        upload.setDate(DateUtils.formatDate(other.getBillDate()));
        upload.setTotalAmount(DecimalUtils.nullToZero(other.getTotalAmount()));


        //结算账户
        if(!StringUtil.isNullString(other.getAccountId())) {
            SettAcctManager settAcctManager = new SettAcctManager(DatabaseHelper.getDatabaseHelper(YSApplication.getContext()));
            // The local account id is turned back into the account's server fid and sent as text;
            // an unmatched or missing id sends an empty string.
            SettAcct settAcct = settAcctManager.findBy("id", other.getAccountId());
            if (settAcct != null) {
                upload.setAccId(String.valueOf(settAcct.getFid()));
            } else {
                upload.setAccId("");
            }
        }else{
            upload.setAccId("");
        }

        //type
        if (type == 0){
            // Income bills (type 0) upload with type 1 and all others with type 2.
            upload.setType(1);
        }else{
            upload.setType(2);
        }

        AssistManager assistManager=(AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
        List<UploadOris> entries = new ArrayList<UploadOris>();
        OrisEntryDao orisEntryDao = new OrisEntryDao(DatabaseHelper.getDatabaseHelper(YSApplication.getContext()));
        List<Oris> orisList = orisEntryDao.findByBillId(other.getBillLocaId());
        for(int i=0;i<orisList.size();i++){
            UploadOris uploadEntry = new UploadOris();
            // Categories reverse the parse mapping: a local assist id is sent as its fid, while 0,
            // null or an id with no local assist is sent as 0.
            if(orisList.get(i).getTypeId()!=null && 0!=orisList.get(i).getTypeId()) {
                Assist locBd = assistManager.getById(orisList.get(i).getTypeId());
                if (locBd != null) {
                    uploadEntry.setCategoryId(locBd.getFid());
                } else {
                    uploadEntry.setCategoryId(0l);
                }
            }else{
                uploadEntry.setCategoryId(0l);
            }
            uploadEntry.setAmount(orisList.get(i).getAmount());
            uploadEntry.setDescription(orisList.get(i).getDesc());
            entries.add(uploadEntry);
        }
        upload.setEntries(entries);
        uploadOris.add(upload);
    }

    /**
     * Reads the server's reply to a commit. Returns null when the reply is null, an empty list
     * when it has no successList, and otherwise one SuccessResult per entry, each stamped with the
     * current fdbId. tempId is mandatory, since getLong throws JSONException when it is missing;
     * other fields fall back to defaults.
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject jsonDelDBBills) throws JSONException {
        List<SuccessResult> successResultList = null;
        if (jsonDelDBBills != null) {
            JSONArray successJsonArray = jsonDelDBBills.optJSONArray("successList");
            if(successJsonArray == null) {
                successResultList = new ArrayList<SuccessResult>();
                return successResultList;
            }
            SimpleDateFormat formmater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            formmater.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date smTime = null;
            try {
                // A lastModifyTime that cannot be parsed is only logged and then treated as
                // absent.
                smTime = TextUtils.isEmpty(StringUtil.nullToEmpty(jsonDelDBBills.optString("lastModifyTime")))?null:formmater.parse(jsonDelDBBills.optString("lastModifyTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Entries without their own modifyTime get times counting back from lastModifyTime one
            // second per entry: with lastModifyTime T, entries 0, 1 and 2 get T, T minus 1 s and T
            // minus 2 s. The calendar steps for every entry, including those with their own
            // modifyTime. Without lastModifyTime, such entries get null and the calendar is
            // unused.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(smTime == null ? new Date() : smTime);

            successResultList = new ArrayList<SuccessResult>();
            for (int i = 0; i < successJsonArray.length(); i++) {
                SuccessResult successResult = new SuccessResult();
                JSONObject jsonBill = successJsonArray.getJSONObject(i);
                successResult.setTempId(jsonBill.getLong("tempId"));
                successResult.setOnlineId(jsonBill.optLong("onlineId"));
                successResult.setFdbId(YSApplication.getFdbId());
                successResult.setBillNo(jsonBill.optString("billNo"));
                successResult.setState(jsonBill.optInt("state"));
                successResult.setRealName(jsonBill.optString("userName", ""));
                
                try {
                    // 创建时间
                    successResult.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsonBill.optString("createTime")))?new Date(0):formmater.parse(jsonBill.optString("createTime")));
                } catch (ParseException e) {
                    // An unparseable createTime is only logged, and createTime is then not set on
                    // the result.
                    e.printStackTrace();
                }
                try {
                    successResult.setLastModifyTime(
                            TextUtils.isEmpty(StringUtil.nullToEmpty(jsonBill.optString("modifyTime"))) ? (smTime == null ? null : calendar
                                    .getTime()) : formmater.parse(jsonBill.optString("modifyTime")));
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A modifyTime that cannot be parsed falls back to the same counted-back time
                    // as a missing one.
                    successResult.setLastModifyTime(smTime == null ? null : calendar.getTime());
                }
                if (smTime != null) {
                    calendar.add(Calendar.SECOND, -1);
                }
                successResultList.add(successResult);
            }
        }
        return successResultList;
    }
}
