/*
 * Converts payment bills from the server's JSON into local Payment models, and turns local Payment
 * models back into UploadReceipt objects for sending. parsePayments walks the "list" array and
 * gives each payment and settle entry a fresh local id. It looks up the contact, pay method and
 * settlement account by the server ids in the JSON, through the managers that BizFactory supplies.
 * toUploadReceipts reverses those lookups, turning local ids back into server fids, and works out
 * an upload state from the payment's flags. Both methods are static and share no state.
 */
package com.dornemex.youshang.android.scm.business.payment;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.payment.Payment;
import com.dornemex.youshang.android.scm.model.receipt.UploadReceipt;
import com.dornemex.youshang.android.scm.model.receipt.UploadSettleEntry;
import com.dornemex.youshang.android.scm.model.receipt.UploadVerificaEntry;
import com.dornemex.youshang.android.scm.model.settacct.SettAcct;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConverter
{

    /**
     * Returns null for a null body and an empty list when "list" is absent. The list is held only
     * by a SoftReference, so a caller must read it with get() promptly, because the garbage
     * collector may clear it under memory pressure.
     */
    public static SoftReference<List<Payment>> parsePayments(JSONObject body)
    {

        if (null == body) return null;
        JSONArray list = body.optJSONArray("list");

        if (null == list) { return new SoftReference<List<Payment>>(new ArrayList<Payment>()); }

        List<Payment> temps = new ArrayList<Payment>();
        // Both managers are fetched once and reused for every settle entry of every payment.
        AssistManager assistManager = (AssistManager) BizFactory.getDao(BizType.ASSIST);
        SettAcctManager settAcctManager = (SettAcctManager) BizFactory.getCommonDao(BizType.SETTACCT);

        try
        {
            // Worked example: with a current time of 1000 and three payments, the payments get ids
            // 1000, 1001 and 1002, and the first settle entry gets 1003.
            long id = System.currentTimeMillis();
            long entryId = id + list.length();
            for (int i = 0; i < list.length(); i++, id++)
            {
                Payment bean = new Payment();
                JSONObject object = list.getJSONObject(i);
                bean.setId(id);
                // Long.valueOf on a missing key parses an empty string and throws
                // NumberFormatException. The catch blocks below do not catch it, so it propagates.
                // The same holds for buId, payStatus, voucherId, deAmount and hxAmount.
                bean.setFid(Long.valueOf(object.optString("billId")));
                bean.setState(0);
                // A missing modifyTime becomes the epoch, while the local modify time is the
                // moment of parsing.
                bean.setModifyRemoteTime(new Date(object.optLong("modifyTime", 0)));
                bean.setModifyTime(Calendar.getInstance().getTime());
                bean.setAdjustRate(Float.valueOf(object.optString("adjustRate", "0")));
                bean.setAmount(new BigDecimal(object.optString("amount", "0")));
                bean.setBhxAmount(new BigDecimal(object.optString("bhxAmount", "0")));

                // The formatters are built anew for each payment. The bill date is read in the
                // device's default time zone, while createDate is read as GMT+8 with milliseconds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfCommon = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                sdfCommon.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                // A missing or malformed date raises ParseException, which is rethrown as
                // YSException.
                bean.setBillDate(sdf.parse(object.optString("date")));
                bean.setBillNo(object.optString("billNo"));
                bean.setBillType(object.optString("billType"));

                // The contact is found by its server fid and is null when no local contact has
                // that fid. toUploadReceipts later reads this contact without a null check.
                Contack contack = ((ContackBiz) BizFactory.getDao(BizType.CONTACK)).findFirstByField("fid", Long.valueOf(object.optString("buId")));

                bean.setContack(contack);
                bean.setCur(object.optString("cur"));
                bean.setCurRate(Float.valueOf(object.optString("curRate", "1")));
                // toUploadReceipts checks dataType against 0 when it picks the upload state, so
                // payments parsed here take the other branches.
                bean.setDataType(1);
                bean.setDeAmount(new BigDecimal(object.optString("deAmount")));
                bean.setDesc(object.optString("desc"));
                bean.setHxAmount(new BigDecimal(object.optString("hxAmount")));
                bean.setOrderNo(object.optString("orderNo"));
                bean.setPayMethod(0L);
                bean.setPayStatus(Integer.valueOf(object.optString("payStatus")));
                bean.setSettleMan(object.optString("settleMan"));
                bean.setTransType(object.optString("transType"));
                bean.setUserName(object.optString("userName"));
                bean.setVoucherId(Long.valueOf(object.optString("voucherId")));

                bean.setIsCheck(object.optInt("isCheck", 0));
                bean.setCheckName(object.optString("checkName", ""));
                bean.setRealName(object.optString("realName", ""));
                bean.setPayorId(object.optLong("payorId", 0l));
                bean.setPayorName(object.optString("payorName", ""));
                String createTime = StringUtil.nullToEmpty(object.optString("createDate"));
                // An empty createDate is stored as the epoch instead of being parsed.
                bean.setCreateDate(TextUtils.isEmpty(createTime) ? new Date(0) : sdfCommon.parse(object.optString("createDate")));

                // getJSONArray throws JSONException when "settaccts" is absent or not an array, so
                // every payment must carry this key.
                JSONArray settaccts = object.getJSONArray("settaccts");

                List<SettleEntry> esettaccts = new ArrayList<SettleEntry>();
                if (null != settaccts)
                {
                    // Settle entry ids continue one sequence across all payments, after the
                    // payment ids, one per entry.
                    for (int j = 0; j < settaccts.length(); j++, entryId++)
                    {

                        SettleEntry entry = new SettleEntry();
                        JSONObject entryObj = settaccts.getJSONObject(j);
                        // Each entry takes the next id from the shared sequence, and billId links
                        // it back to its payment's local id.
                        entry.setId(entryId);
                        entry.setPayment(new BigDecimal(entryObj.optString("amount", "0")));
                        entry.setCur(entryObj.optString("cur"));
                        entry.setCurRate(Float.valueOf(entryObj.optString("curRate", "1")));
                        // dc and order are read with getString, so they are required: a missing
                        // key ends the whole parse with YSException.
                        entry.setDc(Integer.valueOf(entryObj.getString("dc")));

                        entry.setBillId(bean.getId());
                        entry.setOrder(Integer.valueOf(entryObj.getString("order")));//顺序

                        // The server pay-method id is turned into a local id through the assist
                        // manager.
                        entry.setWayId(assistManager.getLocalIdByFid(Long.valueOf(entryObj.optString("payMethod"))));
                        entry.setSettlement(entryObj.optString("refNo"));
                        entry.setRemark(entryObj.optString("remark"));

                        entry.setAccId(settAcctManager.getIdByFid(Long.valueOf(entryObj.optString("acctId")).longValue())); // 需要转化成id

                        // A settle entry has no date of its own and takes the bill date.
                        entry.setSettDate(bean.getBillDate());
                        entry.setType(Integer.valueOf(entryObj.optString("type")));
                        esettaccts.add(entry);
                    }
                }
                bean.setSettaccts(esettaccts);

                // Like settaccts, "verificas" must be present, or the parse fails.
                JSONArray verificas = object.getJSONArray("verificas");

                List<VerificaEntry> everificas = new ArrayList<VerificaEntry>();
                if (null != verificas)
                {
                    for (int l = 0; l < verificas.length(); l++)
                    {
                        VerificaEntry entry = new VerificaEntry();
                        JSONObject entryObj = verificas.getJSONObject(l);

                        // Verification entries have no ids of their own and are tied to the
                        // payment only through billId.
                        entry.setBillId(bean.getId());
                        entry.setBillType(entryObj.optString("billType"));
                        // A contact not stored here yet leaves the entry without one.
                        entry.setBuId(contack == null ? null : contack.getId());
                        entry.setDc(entryObj.optInt("dc"));
                        entry.setHxAmount(new BigDecimal(entryObj.optString("hxAmount", "0")));
                        // The server's verificaId is stored as the invoice id.
                        entry.setInvoiceId(Long.valueOf(entryObj.optString("verificaId")));
                        everificas.add(entry);
                    }

                }

                bean.setVerificas(everificas);

                temps.add(bean);

            }
        }
        catch (JSONException e)
        {
            // The YSException carries the exception's text and that exception's cause, not the
            // exception object itself.
            throw new YSException(e.toString(), e.getCause());
        }
        catch (ParseException e)
        {
            throw new YSException(e.toString(), e.getCause());
        }

        return new SoftReference<List<Payment>>(temps);
    }

    /**
     * A null list gives an empty result. Each payment needs a non-null contact and non-null settle
     * and verification lists, or a NullPointerException follows.
     */
    public static List<UploadReceipt> toUploadReceipts(List<Payment> originPayments)
    {
        if (originPayments == null) return new ArrayList<UploadReceipt>();

        AssistManager assistManager = (AssistManager) BizFactory.getDao(BizType.ASSIST);
        SettAcctManager settAcctManager = (SettAcctManager) BizFactory.getCommonDao(BizType.SETTACCT);

        List<UploadReceipt> uploadReceipts = new ArrayList<UploadReceipt>();
        for (Payment originPayment : originPayments)
        {
            UploadReceipt uploadreceipt = new UploadReceipt();
            uploadreceipt.setAdjustRate(originPayment.getAdjustRate());
            uploadreceipt.setAmount(originPayment.getAmount());
            uploadreceipt.setBhxAmount(originPayment.getBhxAmount());
            uploadreceipt.setDate(originPayment.getBillDate());
            uploadreceipt.setBillNo(originPayment.getBillNo());
            uploadreceipt.setBillType(originPayment.getBillType());
            // The contact's server fid is sent, not its local id.
            uploadreceipt.setBuId(originPayment.getContack().getFid());
            uploadreceipt.setCur(originPayment.getCur());
            uploadreceipt.setCurRate(originPayment.getCurRate());
            uploadreceipt.setDeAmount(originPayment.getDeAmount());
            uploadreceipt.setDesc(originPayment.getDesc());
            uploadreceipt.setHxAmount(originPayment.getHxAmount());
            // A payment with no server fid is sent with an online id of 0.
            uploadreceipt.setOnlineId(originPayment.getFid() == null ? Long.valueOf(0L) : originPayment.getFid());
            uploadreceipt.setOrderNo(originPayment.getOrderNo());
            uploadreceipt.setPayStatus(originPayment.getPayStatus());
            uploadreceipt.setSettleMan(originPayment.getSettleMan());
            uploadreceipt.setPayorId(originPayment.getPayorId());
            // State mapping: dataType 0 always gives 0. Otherwise state 2 gives 2, and state 0
            // gives 3 when isCheck is 1 and 4 when it is not. Any other state gives 1. Example:
            // dataType 1, state 0 and isCheck 0 give 4.
            if (originPayment.getDataType() == 0)
            {
                uploadreceipt.setState(0); //没有检测
            }
            else if (originPayment.getState() == 2)
            {
                uploadreceipt.setState(2); //检测不通过
            }
            else if (originPayment.getState() == 0)
            {
                uploadreceipt.setState((originPayment.getIsCheck() == 1) ? 3 : 4); //是否已经检测通过
            }
            else
            {
                uploadreceipt.setState(1); //检测通过 
            }

            // The local id is sent as tempId next to the server fid.
            uploadreceipt.setTempId(originPayment.getId());
            uploadreceipt.setTransType(originPayment.getTransType());
            uploadreceipt.setUserName(originPayment.getUserName());
            uploadreceipt.setVoucherId(originPayment.getVoucherId());

            List<UploadSettleEntry> settleEntrys = new ArrayList<UploadSettleEntry>();
            for (SettleEntry originSettleEntry : originPayment.getSettaccts())
            {
                UploadSettleEntry uploadsettleEntry = new UploadSettleEntry();
                // The local account id is mapped back to the account's server fid. A null id, or
                // an id with no local account, sends 0.
                Long acctId = originSettleEntry.getAccId();
                Long fId = 0L;
                if (acctId != null && settAcctManager.findById(acctId) != null)
                {
                    fId = ((SettAcct) settAcctManager.findById(acctId)).getFid();
                }
                uploadsettleEntry.setAcctId(fId);
                // A null or zero pay method sends "0". Any other id must exist in the assist
                // manager, or getById's result is dereferenced as null.
                Long payMethod = originSettleEntry.getWayId();
                String fid = "0";
                if (null != payMethod && 0 != payMethod)
                {
                    fid = String.valueOf(assistManager.getById(payMethod).getFid());
                }
                uploadsettleEntry.setPayMethod(fid);
                uploadsettleEntry.setRefNo(originSettleEntry.getSettlement());
                uploadsettleEntry.setDc(originSettleEntry.getDc());
                uploadsettleEntry.setCur(originSettleEntry.getCur());
                uploadsettleEntry.setCurRate(originSettleEntry.getCurRate());
                // Amounts go out as plain strings with no exponent. For example, a BigDecimal of
                // 1E+3 is sent as "1000".
                uploadsettleEntry.setAmount(originSettleEntry.getPayment().toPlainString());
                uploadsettleEntry.setType(originSettleEntry.getType());
                uploadsettleEntry.setOrder(originSettleEntry.getOrder());
                uploadsettleEntry.setRemark(originSettleEntry.getRemark());
                settleEntrys.add(uploadsettleEntry);
            }
            uploadreceipt.setSettaccts(settleEntrys);

            List<UploadVerificaEntry> verificaEntrys = new ArrayList<UploadVerificaEntry>();
            for (VerificaEntry originVerificaEntry : originPayment.getVerificas())
            {
                UploadVerificaEntry verificaEntrey = new UploadVerificaEntry();
                verificaEntrey.setInvoiceId(originVerificaEntry.getInvoiceId());
                verificaEntrey.setDc(originVerificaEntry.getDc());
                verificaEntrey.setHxAmount(originVerificaEntry.getHxAmount().toPlainString());
                // The business id is copied unchanged. For parsed payments it holds the local
                // contact id that parsePayments set.
                verificaEntrey.setBuId(originVerificaEntry.getBuId());
                verificaEntrey.setBillType(originVerificaEntry.getBillType());
                verificaEntrys.add(verificaEntrey);
            }

            uploadreceipt.setVerificas(verificaEntrys);

            // Receipts keep the input order, one per payment.
            uploadReceipts.add(uploadreceipt);
        }
        return uploadReceipts;
    }
}
