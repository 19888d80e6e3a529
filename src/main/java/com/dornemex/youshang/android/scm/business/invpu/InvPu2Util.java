/*
 * Converts purchase bills between the server's JSON and the local InvPu2/InvPuEntry2 models, and
 * parses the server's replies after an upload. transToLocal and parseInvPu turn each server id
 * (supplier, product, warehouse, unit, settlement account, payment way) into a local row id
 * through the BizFactory data access objects. toUploadList turns those local ids back into server
 * ids while it builds TempUploadInvPu records. Serial numbers are kept on the Inventory object
 * attached to each entry rather than on the entry, so toUploadList reads back what the parsers
 * stored there. parseSuccessResults and parseFailureResults read the successList and failList of
 * the data node, keyed by each bill's tempId, and every date format here uses GMT+8.
 */
package com.dornemex.youshang.android.scm.business.invpu;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.settacct.SettAcctManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.UploadSerialNum;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPu;
import com.dornemex.youshang.android.scm.model.invpu.TempUploadInvPuEntry;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.settacct.UploadSettleBillEntry;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * Holds only static methods and no fields. Each method creates its own SimpleDateFormat, so no
 * formatter is shared between calls or threads.
 */
public class InvPu2Util {

    /**
     * 将服务器返回的json转成本地InvPu2
     *
     * @param result 服务器返回的单据json数组
     */
    @SneakyThrows
    public static SoftReference<List<InvPu2>> transToLocal(JSONArray result) {
        // Lombok's @SneakyThrows lets checked exceptions leave without a throws clause. The list
        // is returned inside a SoftReference and may be cleared once nothing else holds it
        // strongly, so callers should call get() once and keep that list. Null or empty input
        // returns a reference to an empty list, not null.
        SoftReference<List<InvPu2>> detailWithLink;
        if (result == null || result.length() == 0) {
            detailWithLink = new SoftReference<>(new ArrayList<InvPu2>());
            return detailWithLink;
        }
        try {
            List<InvPu2> invPuList;
            int length = result.length();
            invPuList = new ArrayList<>();
            // Server timestamps carry milliseconds, and the zone is pinned to GMT+8 so parsing
            // does not depend on the device's zone setting.
            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            simpleFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                InvPu2 invPu = new InvPu2();
                invPu.setFdbId(YSApplication.getCurrentFdbId());
                invPu.setBillId(jsonObject.optLong("billId"));
                invPu.setBillType(jsonObject.optString("billType"));
                invPu.setBillNo(jsonObject.optString("billNo"));
                // buId in the JSON is the supplier's server id. It is matched against the local
                // fid column and the local row id is stored, which toUploadList reverses with
                // findById(...).getFid(). A supplier missing locally aborts the whole conversion
                // with a YSException that starts with the bill number.
                Contack contack = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("fid", jsonObject.optLong("buId"));
                if (contack == null) {
                    throw new YSException(invPu.getBillNo()
                            + YSApplication.getAppContext().getString(R.string.tip_notexist_id, "供应商", jsonObject.optString("buId")));
                }
                invPu.setBuId(contack.getId());
                invPu.setTransType(jsonObject.optLong("transType", 0));
                invPu.setAmount(DecimalUtils.parseOptional(jsonObject.optString("amount", "0")));
                invPu.setDisRate(DecimalUtils.parseOptional(jsonObject.optString("disRate", "0")));
                invPu.setDisAmount(DecimalUtils.parseOptional(jsonObject.optString("disAmount", "0")));
                invPu.setRpAmount(DecimalUtils.parseOptional(jsonObject.optString("rpAmount", "0")));
                invPu.setTotalAmount(DecimalUtils.parseOptional(jsonObject.optString("totalAmount", "0")));
                invPu.setTotalQty(DecimalUtils.parseOptional(jsonObject.optString("totalQty", "0")));
                invPu.setDesc(jsonObject.optString("desc"));
                invPu.setUserName(jsonObject.optString("userName"));
                invPu.setUserRealName(jsonObject.optString("realName"));
                invPu.setIsCheck(jsonObject.optInt("isCheck", 0));
                invPu.setCheckName(jsonObject.optString("checkName", ""));
                // Sets the sign of every entry's inout below: transType 150502 gives -1, and any
                // other value, including the default 0 when the key is absent, gives 1.
                boolean isRefund = invPu.getTransType().longValue() == 150502;
                // An empty or missing date string leaves the field unset instead of failing. A
                // malformed non-empty one throws ParseException, which the outer catch turns into
                // YSException.
                if (!TextUtils.isEmpty(jsonObject.optString("createDate"))) {
                    invPu.setCreateDate(simpleFormat.parse(jsonObject.optString("createDate")));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("modifyTime"))) {
                    invPu.setModifyRemoteTime(simpleFormat.parse(jsonObject.optString("modifyTime")));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("date"))) {
                    invPu.setDate(simpleFormat.parse(jsonObject.optString("date")));
                }
                // modifyTime holds the local download time, while the server's modifyTime went to
                // modifyRemoteTime. State 0 and dataType 1 make toUploadList later send this
                // bill's billId as onlineId instead of 0.
                invPu.setModifyTime(DateUtils.getCurrentTime());
                invPu.setState(0);
                invPu.setDataType(1);
                // 解析收款信息
                JSONArray acctArrays = jsonObject.optJSONArray("accounts");
                List<SettleEntry> entries = new ArrayList<>();
                // A missing accounts array yields an empty settlement list, not null, because the
                // null check sits in the loop condition.
                for (int j = 0; acctArrays != null && j < acctArrays.length(); j++) {
                    JSONObject acctObject = acctArrays.getJSONObject(j);
                    SettleEntry entry = new SettleEntry();
                    // Account and payment-way server ids become local ids here, and toUploadList
                    // converts them back with getFidById.
                    entry.setAccId(((SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT)).getIdByFid(acctObject.optLong("accId")));
                    entry.setWayId(((AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST)).getIdByFid(acctObject.optLong("wayId")));
                    entry.setSettlement(acctObject.optString("settlement"));
                    // Uses the bill's createDate, so this must stay after the createDate parse
                    // above. An absent createDate leaves settDate null.
                    entry.setSettDate(invPu.getCreateDate());
                    entry.setPayment(new BigDecimal(acctObject.optString("payment", "0")));
                    entry.setAccount(acctObject.optString("account"));
                    entry.setWay(acctObject.optString("way"));
                    entries.add(entry);
                }
                invPu.setAcctList(entries);

                JSONArray invs = jsonObject.optJSONArray("invs");
                // Without an invs array the bill gets no entry list at all, unlike the settlement
                // list, which is always set.
                if (invs != null) {
                    int invLength = invs.length();
                    List<InvPuEntry2> invEntryList = new ArrayList<>();
                    for (int j = 0; j < invLength; j++) {
                        JSONObject invObject = invs.optJSONObject(j);
                        InvPuEntry2 invPuEntry = new InvPuEntry2();
                        invPuEntry.setEntryId(invObject.optLong("entryId"));
                        Long fid = invObject.optLong("invId");
                        // Products are resolved by server fid. A missing product, or one without a
                        // local id, aborts the whole batch with the bill number in the message.
                        Inventory inventory = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findFullByField("fid", fid);
                        invPuEntry.setInventory(inventory);
                        if (inventory == null) {
                            throw new YSException(invPu.getBillNo() + YSApplication.getAppContext().getString(R.string.tip_notexist, "商品"));
                        }
                        Long invId = inventory.getId();
                        if (invId == null) {
                            throw new YSException(invPu.getBillNo() + YSApplication.getAppContext().getString(R.string.tip_notexist_id, "商品", fid.toString()));
                        }
                        invPuEntry.setInvId(invId);
                        invPuEntry.setInout(isRefund ? -1 : 1);
                        invPuEntry.setQty(DecimalUtils.parseOptional(invObject.optString("qty", "0")));
                        invPuEntry.setPrice(DecimalUtils.parseOptional(invObject.optString("price", "0")));
                        invPuEntry.setAmount(DecimalUtils.parseOptional(invObject.optString("amount", "0")));
                        // Parsed with new BigDecimal rather than DecimalUtils, so a present value
                        // must be a numeric string; the default "0" only covers a missing key.
                        invPuEntry.setDisAmount(new BigDecimal(invObject.optString("disAmount", "0")));
                        long locationId = invObject.optLong("locationId");
                        // The warehouse server id is matched on the locationid column, and
                        // toUploadList reverses it by looking up the local id and reading
                        // getLocationid(). A missing warehouse aborts the conversion.
                        Location location = ((LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION)).findFirstBy("locationid", locationId);
                        if (location == null) {
                            throw new YSException(invPu.getBillNo()
                                    + YSApplication.getAppContext().getString(R.string.tip_notexist_id, "仓库", invObject.optString("locationId")));
                        }
                        invPuEntry.setLocationId(location.getId());
                        // A unit missing locally is allowed: mainUnitId and unit stay null, and
                        // toUploadList then uploads unitId 0.
                        Unit unit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).findFirstBy("cloudUnitId", invObject.optLong("unitId"));
                        invPuEntry.setMainUnitId(unit == null ? null : unit.getId());
                        invPuEntry.setUnit(unit);
                        invPuEntry.setSkuId(invObject.optLong("skuId"));
                        // An unknown skuId leaves skuName null and does not stop the conversion.
                        InvSku sku = ((InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU)).findBySkuId(invPuEntry.getSkuId());
                        invPuEntry.setSkuName(sku == null ? null : sku.getName());
                        invPuEntry.setState(0);
                        invPuEntry.setDataType(1);
                        invPuEntry.setSrcOrderEntryId(invObject.optLong("srcOrderEntryId"));
                        invPuEntry.setFsrcOrderId(invObject.optLong("srcOrderId"));
                        invPuEntry.setSrcOrderNo(invObject.optString("srcOrderNo"));
                        invPuEntry.setSrcBillId(invObject.optLong("srcBillId"));
                        invPuEntry.setSrcBillEntryId(invObject.optLong("srcBillEntryId"));
                        invPuEntry.setSrcBillNo(invObject.optString("srcBillNo"));
                        invPuEntry.setDisRate(DecimalUtils.parseDecimal(invObject.optString("disRate")));
                        invPuEntry.setSalePrice(invObject.optString("salePrice"));
                        invPuEntry.setDesc(invObject.optString("desc"));
                        invPuEntry.setTaxRate(DecimalUtils.parseDecimal(invObject.optString("taxRate")));
                        invPuEntry.setTax(DecimalUtils.parseDecimal(invObject.optString("tax")));
                        invPuEntry.setTaxPrice(invObject.optString("taxPrice"));
                        invPuEntry.setTaxAmount(DecimalUtils.parseDecimal(invObject.optString("taxAmount")));

                        // getJSONArray requires serNumList on every entry, because a missing key
                        // raises JSONException, which the outer catch rethrows as YSException. An
                        // empty array leaves the inventory's serial list untouched.
                        JSONArray serJsonArr = invObject.getJSONArray("serNumList");
                        if (serJsonArr != null && serJsonArr.length() > 0) {
                            List<SerialNum> serNumList = new ArrayList<>(serJsonArr.length());
                            SerialNum serialNum;
                            for (int idx = 0; idx < serJsonArr.length(); idx++) {
                                JSONObject jo = serJsonArr.getJSONObject(idx);
                                // sernum, desc and billid are read with getString, so each must be
                                // present. The list is stored on the Inventory object, not on the
                                // entry, and toUploadList reads it from there when the product is
                                // flagged as serial-numbered.
                                serialNum = new SerialNum(jo.getString("sernum"),
                                        StringUtil.emptyIfNull(jo.getString("desc")));
                                serialNum.setFbillId(jo.getString("billid"));
                                serialNum.setSkuName(jo.optString("skuName"));
                                serialNum.setSkuId(jo.optLong("skuId"));
                                serialNum.setLocationId(jo.optLong("locationId"));
                                serialNum.setLocationName(jo.optString("locationName"));
                                serNumList.add(serialNum);
                            }
                            inventory.setSerNumList(serNumList);
                        }

                        invEntryList.add(invPuEntry);
                    }
                    invPu.setInvPuEntryList(invEntryList);
                }

                invPuList.add(invPu);
            }
            // Reached only when every bill converted, so a failure above never returns a partial
            // list.
            detailWithLink = new SoftReference<>(invPuList);
        } catch (JSONException e) {
            // JSON and date errors are both rethrown as YSException carrying the exception's text.
            throw new YSException(e.toString(), e.getCause());
        } catch (ParseException e) {
            throw new YSException(e.toString(), e.getCause());
        }
        return detailWithLink;
    }


    /**
     * 将本地InvPu2集合转换成待上传的TempUploadInvPu集合
     *
     * @param billList 本地单据集合
     * @return 待上传集合，入参为空时返回null
     */
    public static List<TempUploadInvPu> toUploadList(List<InvPu2> billList) {
        // Returns null, not an empty list, for null or empty input, so callers must check before
        // iterating. Bills are converted in list order and the output keeps that order.
        if (billList == null || billList.isEmpty()) {
            return null;
        }
        List<TempUploadInvPu> upInvPus = new ArrayList<>();
        int size = billList.size();
        // Upload dates carry only the day, formatted in GMT+8 like the parsers' timestamps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (int i = 0; i < size; i++) {
            InvPu2 invPu = billList.get(i);
            TempUploadInvPu upInvPu = new TempUploadInvPu();
            upInvPu.setRemark(invPu.getDesc());
            upInvPu.setCreateDate(invPu.getDate() == null ? null : sdf.format(invPu.getDate()));
            upInvPu.setTransType(invPu.getTransType());

            // Turns the local supplier row id back into the server id.
            upInvPu.setCustomerId(((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findById(invPu.getBuId()).getFid());
            upInvPu.setCustomerName(invPu.getBuName());
            // dataType 0 uploads onlineId 0 and state 0. For other records, state 2 uploads state
            // 2, state 0 uploads 3 when isCheck is 1 and 4 otherwise, and any other state uploads
            // 1, each with onlineId = billId. Example: dataType 1, state 0, isCheck 0 gives upload
            // state 4 with the bill's billId.
            if (invPu.getDataType().intValue() == 0) {
                upInvPu.setOnlineId(0L);
                upInvPu.setState(0);
            } else {
                if (invPu.getState().intValue() == 2) {
                    upInvPu.setOnlineId(invPu.getBillId());
                    upInvPu.setState(2);
                } else if (invPu.getState().intValue() == 0) {
                    upInvPu.setState(invPu.getIsCheck() == 1 ? 3
                            : 4);
                    upInvPu.setOnlineId(invPu.getBillId());
                } else {
                    upInvPu.setState(1);
                    upInvPu.setOnlineId(invPu.getBillId());
                }

            }
            // A bill without tempId uploads 0. tempId is the key under which parseSuccessResults
            // and parseFailureResults report each bill.
            upInvPu.setTempId(invPu.getTempId() == null ? 0
                    : Long.valueOf(invPu.getTempId()));
            // Amounts go out as absolute values in plain notation, so a local -12.50 uploads as
            // "12.50" and no exponent form such as 1E+3 appears. A null amount uploads "0", and
            // totalAmount is filled from the bill's amount field.
            upInvPu.setRpAmount(invPu.getRpAmount() == null ? "0"
                    : (invPu.getRpAmount().abs()).toPlainString());
            upInvPu.setTotalAmount(invPu.getAmount() == null ? "0"
                    : (invPu.getAmount().abs()).toPlainString());
            List<SettleEntry> acctList = invPu.getAcctList();
            // The accounts list is always set, and it is empty when the bill has no settlement
            // lines.
            List<UploadSettleBillEntry> uploadEntryList = new ArrayList<>();
            if (acctList != null) {
                for (SettleEntry settleBillEntry : acctList) {
                    UploadSettleBillEntry uploadEntry = new UploadSettleBillEntry();
                    uploadEntry.setAccId(((SettAcctManager) BizFactory.getCommonDao(BizFactory.BizType.SETTACCT)).getFidById(settleBillEntry.getAccId()));
                    uploadEntry.setAccount(settleBillEntry.getAccount());
                    uploadEntry.setSettlement(settleBillEntry.getSettlement());
                    uploadEntry.setWay(settleBillEntry.getWay());
                    // A null payment-way id uploads 0 instead of being looked up.
                    uploadEntry.setWayId(settleBillEntry.getWayId() == null ? 0
                            : ((AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST)).getFidById(settleBillEntry.getWayId()));
                    // Payment is sent as an absolute value, like the bill totals.
                    uploadEntry.setPayment(settleBillEntry.getPayment().abs());
                    uploadEntryList.add(uploadEntry);
                }
            }
            upInvPu.setAccounts(uploadEntryList);
            List<InvPuEntry2> invPuEntryList = invPu.getInvPuEntryList();
            if (invPuEntryList != null && !invPuEntryList.isEmpty()) {
                List<TempUploadInvPuEntry> invs = new ArrayList<>();
                for (InvPuEntry2 invPuEntry : invPuEntryList) {
                    TempUploadInvPuEntry entry = new TempUploadInvPuEntry();
                    Inventory inv = invPuEntry.getInventory();
                    // A null entry id uploads 0. The inventory is dereferenced directly, so each
                    // entry must carry its Inventory.
                    entry.setEntryId(invPuEntry.getEntryId() == null ? 0 : invPuEntry.getEntryId());
                    entry.setInventoryId(inv.getFid());
                    // Quantity, price and discount drop their sign, so a line with qty -3 uploads
                    // "3".
                    entry.setNum((invPuEntry.getQty().abs()).toPlainString());
                    entry.setPrice((invPuEntry.getPrice().abs()).toPlainString());
                    entry.setDisAmount(invPuEntry.getDisAmount().abs().toPlainString());
                    entry.setDisRate(invPuEntry.getDisRate() == null ? "0" : invPuEntry.getDisRate().toPlainString());
                    // Converts the local warehouse row id back to the server locationid.
                    entry.setStoreId((((LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION)).findFirstBy("id", invPuEntry.getLocationId()))
                            .getLocationid());
                    entry.setSkuId(invPuEntry.getSkuId() == null ? 0 : invPuEntry.getSkuId());
                    entry.setDataType(invPuEntry.getDataType());
                    entry.setState(invPuEntry.getState());
                    if (invPuEntry.getUnit() != null && invPuEntry.getUnit().getCloudUnitId() != null) {
                        entry.setUnitId(invPuEntry.getUnit().getCloudUnitId());
                    } else {
                        entry.setUnitId(0L);
                    }
                    // Null source-order and source-bill references upload 0 for ids and an empty
                    // string for numbers, so none of these fields is sent as null.
                    entry.setSrcOrderId(invPuEntry.getFsrcOrderId() == null ? 0 : invPuEntry.getFsrcOrderId());
                    entry.setSrcOrderEntryId(invPuEntry.getSrcOrderEntryId() == null ? 0 : invPuEntry.getSrcOrderEntryId());
                    entry.setSrcOrderNo(invPuEntry.getSrcOrderNo() == null ? "" : invPuEntry.getSrcOrderNo());
                    entry.setSrcBillId(invPuEntry.getSrcBillId() == null ? 0 : invPuEntry.getSrcBillId());
                    entry.setSrcBillEntryId(invPuEntry.getSrcBillEntryId() == null ? 0 : invPuEntry.getSrcBillEntryId());
                    entry.setSrcBillNo(invPuEntry.getSrcBillNo() == null ? "" : invPuEntry.getSrcBillNo());
                    entry.setSalePrice(invPuEntry.getSalePrice());
                    entry.setDesc(StringUtil.nullToEmpty(invPuEntry.getDesc()));
                    // Absent tax fields upload empty strings rather than "0".
                    entry.setTaxRate(invPuEntry.getTaxRate() == null ? "" : invPuEntry.getTaxRate().toPlainString());
                    entry.setTax(invPuEntry.getTax() == null ? "" : invPuEntry.getTax().toPlainString());
                    entry.setTaxPrice(invPuEntry.getTaxPrice() == null ? "" : invPuEntry.getTaxPrice());
                    entry.setTaxAmount(invPuEntry.getTaxAmount() == null ? "" : invPuEntry.getTaxAmount().toPlainString());

                    // Serial numbers come from the Inventory object where the parsers stored them.
                    // They are sent only when the product's isSerNum is 1; otherwise the entry's
                    // serNumList is left unset.
                    List<SerialNum> serNumList = inv.getSerNumList();
                    if (inv.getIsSerNum() == 1 && serNumList != null) {
                        List<UploadSerialNum> uploadSerNumList = new ArrayList<>(serNumList.size());
                        UploadSerialNum uploadSerNum;
                        for (SerialNum sn : serNumList) {
                            uploadSerNum = new UploadSerialNum(sn.getSernum(), sn.getDesc());
                            uploadSerNumList.add(uploadSerNum);
                        }
                        entry.setSerNumList(uploadSerNumList);
                    }

                    invs.add(entry);

                }

                upInvPu.setInvs(invs);
            }
            upInvPus.add(upInvPu);
        }
        return upInvPus;
    }


    /**
     * 解析提交data节点返回的JSON成SuccessResult成功集合
     *
     * @param dataObj Http收到的json对应的data参数
     * @return 成功结果集合
     * @throws JSONException
     */

    public static List<SuccessResult> parseSuccessResults(JSONObject dataObj) throws JSONException {
        // A null data node or a missing successList gives an empty list. An item that lacks tempId
        // throws JSONException to the caller.
        if (dataObj == null) {
            return new ArrayList<>();
        }
        JSONArray jsonArr = dataObj.optJSONArray("successList");
        if (jsonArr == null) {
            return new ArrayList<>();
        }
        List<SuccessResult> successResults = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date serverTime;
        try {
            // The batch's lastModifyTime is the fallback clock for results without their own
            // modifyTime. An empty or unparsable value leaves serverTime null.
            serverTime = TextUtils.isEmpty(StringUtil.nullToEmpty(dataObj.optString("lastModifyTime"))) ? null
                    : sdf.parse(dataObj.optString("lastModifyTime"));

        } catch (ParseException e) {
            e.printStackTrace();
            serverTime = null;
        }
        // The calendar starts at serverTime, or at the device time when there is none. In that
        // case it is never read or moved below.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverTime == null ? new Date() : serverTime);
        for (int i = 0; i < jsonArr.length(); i++) {
            SuccessResult result = new SuccessResult();
            JSONObject obj = jsonArr.getJSONObject(i);
            result.setTempId(obj.getLong("tempId"));
            result.setOnlineId(obj.optLong("onlineId"));
            result.setFdbId(YSApplication.getCurrentFdbId());
            result.setBillNo(obj.optString("billNo"));
            result.setState(obj.optInt("state"));
            result.setUserName(obj.optString("userName", ""));

            try {
                // A missing createTime becomes new Date(0), the epoch. An unparsable one is only
                // logged and leaves createTime unset.
                result.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(obj.optString("createTime"))) ? new Date(0)
                        : sdf.parse(obj.optString("createTime")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                // A result's own modifyTime wins. Otherwise the current calendar time is used, or
                // null when there is no serverTime, and a parse failure falls back the same way.
                result.setLastModifyTime(TextUtils.isEmpty(StringUtil.nullToEmpty(obj.optString("modifyTime"))) ? (serverTime == null ? null
                        : calendar.getTime())
                        : sdf.parse(obj.optString("modifyTime")));
            } catch (ParseException e) {
                e.printStackTrace();
                result.setLastModifyTime(serverTime == null ? null
                        : calendar.getTime());
            }

            // 每条结果的修改时间依次递减一秒
            if (serverTime != null) {
                // Steps back after every result, including those that used their own modifyTime,
                // so fallbacks depend on position: with serverTime T and three results lacking
                // modifyTime, they get T, T-1s and T-2s.
                calendar.add(Calendar.SECOND, -1);
            }

            successResults.add(result);
        }

        return successResults;

    }

    /**
     * 解析提交data节点返回的JSON成FailureResult失败集合实体Bean
     *
     * @param dataObj Http收到的json对应的data参数
     * @return 失败结果集合
     */
    public static List<FailureResult> parseFailureResults(JSONObject dataObj) {
        // getJSONArray throws when failList is absent or not an array, and that is treated as no
        // failures, giving an empty list.
        JSONArray jsonArr;
        try {
            jsonArr = dataObj.getJSONArray("failList");
        } catch (JSONException e2) {
            return new ArrayList<>();
        }

        if (jsonArr == null) {
            return new ArrayList<>();
        }
        List<FailureResult> failureList = new ArrayList<FailureResult>();
        // All or nothing: if any item lacks a numeric tempId, the error is logged and an empty
        // list is returned, discarding items already read.
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                FailureResult result = new FailureResult();
                JSONObject obj = jsonArr.getJSONObject(i);
                result.setTempId(obj.getLong("tempId"));
                result.setReason(obj.optString("reason"));
                failureList.add(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<FailureResult>();
        }

        return failureList;
    }

    /**
     * 根据网络请求返回的json重新创建一份InvPu2，收款信息沿用invPu2的
     *
     * @param object  网络请求的json里data数据
     * @param invPu2 提供收款信息的单据
     * @return 解析出的单据，object为空或解析失败时返回null
     */
    public static InvPu2 parseInvPu(JSONObject object, InvPu2 invPu2) throws YSException {
        // Returns null for a null object or on a logged JSONException. Failed supplier, product or
        // warehouse lookups throw YSException to the caller. invPu2 must be non-null because its
        // settlement list is read.
        if (object == null) {
            return null;
        }
        InvPu2 invPu = null;
        try {
            invPu = new InvPu2();
            invPu.setFdbId(YSApplication.getCurrentFdbId());

            Contack contack = ((ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK)).findFirstByField("fid", object.optLong("buId"));
            if (contack == null) {
                throw new YSException(YSApplication.getAppContext().getString(R.string.tip_notexist_id, "供应商", object.optString("buId")));
            }
            invPu.setBuId(contack.getId());
            invPu.setAmount(DecimalUtils.parseOptional(object.optString("amount", "0")));
            invPu.setDisRate(DecimalUtils.parseOptional(object.optString("disRate", "0")));
            invPu.setDisAmount(DecimalUtils.parseOptional(object.optString("disAmount", "0")));
            invPu.setRpAmount(DecimalUtils.parseOptional(object.optString("rpAmount", "0")));
            invPu.setTotalAmount(DecimalUtils.parseOptional(object.optString("totalAmount", "0")));
            invPu.setTotalQty(DecimalUtils.parseOptional(object.optString("totalQty", "0")));
            invPu.setDesc(object.optString("desc"));
            // Settlement lines come from invPu2, not from the JSON.
            invPu.setAcctList(invPu2.getAcctList());

            JSONArray invs = object.optJSONArray("invs");
            if (invs != null) {
                int invLength = invs.length();
                List<InvPuEntry2> invEntryList = new ArrayList<>();
                for (int j = 0; j < invLength; j++) {
                    JSONObject invObject = invs.optJSONObject(j);
                    InvPuEntry2 invPuEntry = new InvPuEntry2();
                    Long fid = invObject.optLong("invId");
                    Inventory inventory = ((InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY)).findFullByField("fid", fid);
                    invPuEntry.setInventory(inventory);
                    if (inventory == null) {
                        throw new YSException(invPu.getBillNo() + YSApplication.getAppContext().getString(R.string.tip_notexist, "商品"));
                    }
                    Long invId = inventory.getId();
                    if (invId == null) {
                        throw new YSException(invPu.getBillNo() + YSApplication.getAppContext().getString(R.string.tip_notexist_id, "商品", fid.toString()));
                    }
                    invPuEntry.setInvId(invId);
                    // Every entry built here gets inout -1, and this method never reads transType.
                    invPuEntry.setInout(-1);
                    invPuEntry.setQty(DecimalUtils.parseOptional(invObject.optString("qty", "0")));
                    invPuEntry.setPrice(DecimalUtils.parseOptional(invObject.optString("price", "0")));
                    // The discount rate is read from discountRate here, not from disRate as in
                    // transToLocal.
                    invPuEntry.setDisRate(DecimalUtils.parseOptional(invObject.optString("discountRate", "0")));
                    invPuEntry.setDesc(invObject.optString("desc", ""));
                    invPuEntry.setTaxRate(DecimalUtils.parseDecimal(invObject.optString("taxRate")));
                    invPuEntry.setTax(DecimalUtils.parseDecimal(invObject.optString("tax")));
                    invPuEntry.setTaxPrice(invObject.optString("taxPrice"));
                    invPuEntry.setTaxAmount(DecimalUtils.parseDecimal(invObject.optString("taxAmount")));

                    BigDecimal amount = DecimalUtils.parseOptional(invObject.optString("amount", "0"));
                    invPuEntry.setAmount(amount);
                    // disAmount is not read from the JSON. It is price × qty × disRate divided by
                    // AppConstants.HUNDRED, rounded HALF_UP to 2 decimals, so a quotient of 2.345
                    // is stored as 2.35.
                    invPuEntry.setDisAmount(DecimalUtils.multiply2(DecimalUtils.multiply2(invPuEntry.getPrice(), invPuEntry
                            .getQty()), invPuEntry.getDisRate()).divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP));//单据子条目网络返回的优惠金额计算
                    // Replaces the tax parsed a few lines above with amount × taxRate /
                    // AppConstants.HUNDRED at scale 2, HALF_UP, so the server's tax value is
                    // discarded.
                    invPuEntry.setTax(DecimalUtils.multiply2(amount,
                            invPuEntry
                                    .getTaxRate()).divide(
                            AppConstants.HUNDRED, 2, RoundingMode.HALF_UP));

                    long locationId = invObject.optLong("locationId");
                    Location location = ((LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION)).findFirstBy("locationid", locationId);
                    if (location == null) {
                        throw new YSException(invPu.getBillNo() + YSApplication.getAppContext().getString(R.string.tip_notexist_id, "仓库", String.valueOf
                                (locationId)));
                    }
                    invPuEntry.setLocationId(location.getId());
                    // Unlike transToLocal, the warehouse name is copied too, so the serial numbers
                    // below can carry it.
                    invPuEntry.setLocationName(location.getLocationname());
                    Unit unit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).findFirstBy("cloudUnitId", invObject.optLong("unitId"));
                    invPuEntry.setMainUnitId(unit == null ? null : unit.getId());
                    invPuEntry.setUnit(unit);
                    invPuEntry.setSkuId(invObject.optLong("skuId"));
                    InvSku sku = ((InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU)).findBySkuId(invPuEntry.getSkuId());
                    invPuEntry.setSkuName(sku == null ? null : sku.getName());
                    invPuEntry.setState(0);
                    invPuEntry.setDataType(1);
                    invPuEntry.setSrcOrderEntryId(invObject.optLong("srcOrderEntryId"));
                    invPuEntry.setFsrcOrderId(invObject.optLong("srcOrderId"));
                    invPuEntry.setSrcOrderNo(invObject.optString("srcOrderNo"));
                    invPuEntry.setSrcBillId(invObject.optLong("srcBillId"));
                    invPuEntry.setSrcBillEntryId(invObject.optLong("srcBillEntryId"));
                    invPuEntry.setSrcBillNo(invObject.optString("srcBillNo"));
                    // Serial numbers are read only when isSerNum is 1, from invSerNumList with key
                    // serNum, where transToLocal uses serNumList and sernum. A flagged entry
                    // without invSerNumList throws JSONException, and the method then returns
                    // null.
                    if (invObject.optInt("isSerNum", 0) == 1) {
                        JSONArray serNumJsonArr = invObject.getJSONArray("invSerNumList");
                        if (serNumJsonArr != null && serNumJsonArr.length() > 0) {
                            List<SerialNum> serNumList = new ArrayList<>(serNumJsonArr.length());
                            SerialNum serialNum;
                            for (int idx = 0; idx < serNumJsonArr.length(); idx++) {
                                JSONObject jo = serNumJsonArr.getJSONObject(idx);
                                serialNum = new SerialNum(jo.optString("serNum"), StringUtil.emptyIfNull(jo.getString("desc")));
                                // SKU and warehouse come from the entry, so this loop must follow
                                // the SKU and location assignments above; moving it earlier would
                                // copy nulls.
                                serialNum.setSkuName(invPuEntry.getSkuName());
                                serialNum.setSkuId(invPuEntry.getSkuId());
                                serialNum.setLocationId(invPuEntry.getLocationId());
                                serialNum.setLocationName(invPuEntry.getLocationName());
                                serNumList.add(serialNum);
                            }
                            inventory.setSerNumList(serNumList);
                        }
                    }
                    invEntryList.add(invPuEntry);
                }
                invPu.setInvPuEntryList(invEntryList);
            }
        } catch (JSONException e) {
            // Any JSON error discards the partly built bill and returns null.
            e.printStackTrace();
            invPu = null;
        }
        return invPu;
    }
}
