/*
 * Converts purchase orders between the server's JSON and local model objects, and parses the
 * server's replies to uploads. parseInvPos turns downloaded orders into InvPo2 objects. In doing
 * so it swaps the contact, goods, warehouse, unit and SKU references from server ids to local
 * record ids, looked up through BizFactory, so those records must already be stored.
 * toTempUploadInvPos reverses each lookup to build TempUploadInvPo rows with server ids and a
 * numeric upload state. The success and failure lists of an upload reply become result objects
 * keyed by tempId, and mergeRemoteEntries reconciles local inbound entries with an order's entries
 * fetched from the server.
 */
package com.dornemex.youshang.android.scm.business.invpo;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.global.FailureResult;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpo.TempUploadInvPo;
import com.dornemex.youshang.android.scm.model.invpo.TempUploadInvPoEntry;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.sku.InvSku;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields; each method builds its own
 * SimpleDateFormat, so calls share nothing but the stores reached through BizFactory.
 */
public class PurchaseOrderConverter {

    /**
     * 将 采购订单分页的json转换为采购订单分页
     *
     * @return SoftReference<List<InvPo2>>
     */
    public static SoftReference<List<InvPo2>> parseInvPos(
            JSONArray invPosJsonArray) {
        List<InvPo2> invPos = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        // Server timestamps are read as GMT+8 wall-clock time whatever the device's zone; the
        // other methods here use the same zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));

        // A null or empty array yields an empty list, never null.
        if (invPosJsonArray == null || invPosJsonArray.length() == 0) {
            invPos = new ArrayList<>();
        } else {
            int invPosLength = invPosJsonArray.length();
            invPos = new ArrayList<>();
            try {
                for (int i = 0; i < invPosLength; i++) {
                    JSONObject invPoJson = invPosJsonArray.optJSONObject(i);
                    InvPo2 invPo = new InvPo2();
                    // Every parsed order is stamped with the current service id from
                    // YSApplication.
                    invPo.setFdbId(YSApplication.getServiceId());
                    invPo.setBillId(invPoJson.optLong("billId"));
                    invPo.setBillStatus(invPoJson.optInt("billStatus"));
                    invPo.setBillType(invPoJson.optString("billType"));
                    invPo.setBillNo(invPoJson.optString("billNo"));
                    ContackBiz contackDao = (ContackBiz) BizFactory
                            .getDao(BizFactory.BizType.CONTACK);
                    // The JSON buId is the server fid of the contact; it is replaced by the id of
                    // the local contact record with that fid.
                    invPo.setBuId(contackDao.findFirstByField("fid",
                            invPoJson.optLong("buId")).getId());

                    invPo.setTransType(invPoJson.optLong("transType", 0));
                    invPo.setAmount(DecimalUtils.parseOptional(invPoJson.optString("amount", "0")));
                    invPo.setDisAmount(DecimalUtils.parseOptional(invPoJson.optString("disAmount", "0")));
                    invPo.setDisRate(DecimalUtils.parseOptional(invPoJson.optString("disRate", "0")));
                    invPo.setRpAmount(DecimalUtils.parseOptional(invPoJson.optString("rpAmount", "0")));
                    invPo.setTotalAmount(DecimalUtils.parseOptional(invPoJson.optString("totalAmount", "0")));
                    invPo.setTotalQty(DecimalUtils.parseOptional(invPoJson.optString("totalQty", "0")));

                    invPo.setDesc(invPoJson.optString("desc"));
                    invPo.setIsCheck(invPoJson.optInt("isCheck", 0));
                    invPo.setCheckName(invPoJson.optString("checkName", ""));
                    invPo.setUserName(invPoJson.optString("userName"));
                    invPo.setRealName(invPoJson.optString("realName"));

                    // Transaction type 150502 makes every entry of this order get inout -1; any
                    // other type gives +1.
                    boolean isInvPuPoin = invPo.getTransType() == 150502;

                    if (!TextUtils.isEmpty(invPoJson.optString("createDate"))) {
                        invPo.setCreateDate(dateFormat.parse(invPoJson
                                .optString("createDate")));
                    }
                    // The server's modifyTime is kept as modifyRemoteTime; the local modifyTime is
                    // set to the current time further down.
                    if (!TextUtils.isEmpty(invPoJson.optString("modifyTime"))) {
                        invPo.setModifyRemoteTime(dateFormat.parse(invPoJson
                                .optString("modifyTime")));
                    }

                    if (!TextUtils.isEmpty(invPoJson.optString("date"))) {
                        // A value shorter than 11 characters is taken as a bare yyyy-MM-dd date
                        // (10 characters) and padded with " 00:00:00.000", so it parses as
                        // midnight GMT+8; longer values must already match the full pattern.
                        if (invPoJson.optString("date").length() < 11) {
                            invPo.setDate(dateFormat.parse(invPoJson
                                    .optString("date") + " 00:00:00.000"));
                        } else {
                            invPo.setDate(dateFormat.parse(invPoJson
                                    .optString("date")));
                        }
                    }
                    String deliveryDate = invPoJson.optString("deliveryDate");
                    if (!TextUtils.isEmpty(deliveryDate)) {
                        if (deliveryDate.length() < 11) {
                            invPo.setDeliveryDate(dateFormat.parse(deliveryDate + " 00:00:00.000"));
                        } else {
                            invPo.setDeliveryDate(dateFormat.parse(deliveryDate));
                        }
                    }
                    invPo.setModifyTime(DateUtils.now());
                    // State 0 with data type 1 marks an order that came from the server;
                    // toTempUploadInvPos reads these two fields to pick the upload state.
                    invPo.setState(0);
                    invPo.setDataType(1);

                    JSONArray invsJsonArray = invPoJson.optJSONArray("invs");

                    // Without an "invs" array the entry list is left unset rather than empty.
                    if (invsJsonArray != null) {
                        int invsLength = invsJsonArray.length();
                        List<InvPoEntry2> invPuEntrys = new ArrayList<>();
                        for (int j = 0; j < invsLength; j++) {
                            JSONObject invJson = invsJsonArray.optJSONObject(j);
                            InvPoEntry2 invPuEntry = new InvPoEntry2();
                            invPuEntry.setEntryId(invJson.optLong("entryId"));
                            Long invId = invJson.optLong("invId");
                            InventoryBusiness inventoryDao = (InventoryBusiness) BizFactory
                                    .getDao(BizFactory.BizType.INVENTORY);
                            Inventory tempInventory = inventoryDao
                                    .findFullByField("fid", invId);
                            // One entry whose goods are not stored locally aborts the whole page:
                            // the YSException escapes unchecked and no list is returned.
                            if (tempInventory == null) {
                                // YSException leaves this method undeclared
                                throw PurchaseOrderConverter.<RuntimeException>sneakyThrow(
                                        new YSException("购货订单没有找到对应的商品"));
                            }
                            invPuEntry.setInvId(tempInventory.getId());
                            invPuEntry.setInout(isInvPuPoin ? -1 : 1);
                            invPuEntry.setQty(DecimalUtils.parseOptional(invJson.optString("qty", "0")));
                            invPuEntry.setPrice(DecimalUtils.parseOptional(invJson.optString("price", "0")));
                            invPuEntry.setAmount(DecimalUtils.parseOptional(invJson.optString("amount", "0")));
                            invPuEntry.setDisAmount(DecimalUtils.parseOptional(invJson.optString("disAmount", "0")));
                            LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);
                            // The server locationId is swapped for the id of the local location
                            // record carrying it.
                            invPuEntry.setLocationId(locationDao.findFirstBy(
                                    "locationid", invJson.optLong("locationId")).getId());
                            UnitDataManager unitDao = (UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT);

                            Unit unit = null;
                            // The unit is matched by its cloud id; when none is stored, mainUnitId
                            // and unit both stay null instead of failing.
                            unit = unitDao.findFirstBy("cloudUnitId", invJson.optLong("unitId"));

                            invPuEntry.setMainUnitId(unit == null ? null : unit.getId());
                            invPuEntry.setUnit(unit);
                            invPuEntry.setSkuId(invJson.optLong("skuId"));
                            InvSkuService invSkuDao = (InvSkuService)
                                    BizFactory.getDao(BizFactory.BizType.INVSKU);
                            InvSku invSku = invSkuDao.findBySkuId(invPuEntry.getSkuId());
                            invPuEntry.setSkuName(invSku == null ? null : invSku.getName());
                            invPuEntry.setState(0);
                            invPuEntry.setDataType(1);

                            invPuEntry.setDisRate(DecimalUtils.parseOptional(invJson.optString("disRate", "0")));
                            // salePrice and taxPrice keep the raw JSON text; optString without a
                            // default gives an empty string for a missing key.
                            invPuEntry.setSalePrice(invJson.optString("price"));
                            invPuEntry.setDesc(invJson.optString("desc"));
                            invPuEntry.setTaxRate(DecimalUtils.parseOptional(invJson.optString("taxRate", "0")));
                            invPuEntry.setTax(DecimalUtils.parseOptional(invJson.optString("tax", "0")));
                            invPuEntry.setTaxPrice(invJson.optString("taxPrice"));
                            invPuEntry.setTaxAmount(DecimalUtils.parseOptional(invJson.optString("taxAmount", "0")));

                            invPuEntrys.add(invPuEntry);
                        }
                        invPo.setInvPuEntryList(invPuEntrys);
                    }
                    invPos.add(invPo);
                }
            } catch (ParseException e) {
                // A malformed date anywhere in the page is rethrown as an unchecked YSException,
                // so the caller never receives a partial list.
                throw PurchaseOrderConverter.<RuntimeException>sneakyThrow(
                        new YSException(e.toString(), e.getCause()));
            }
        }
        // The list is returned through a SoftReference, so the garbage collector may clear it
        // under memory pressure; callers should take a strong reference once.
        return new SoftReference<List<InvPo2>>(invPos);
    }


    public static List<TempUploadInvPo> toTempUploadInvPos(List<InvPo2> invPos) {
        List<TempUploadInvPo> tempUploadInvPos = null;
        // Null or empty input returns null, not an empty list.
        if (invPos != null && !invPos.isEmpty()) {
            tempUploadInvPos = new ArrayList<>();
        } else {
            return tempUploadInvPos;
        }

        int invPosSize = invPos.size();
        // Dates are sent as yyyy-MM-dd in GMT+8, dropping the time of day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (int i = 0; i < invPosSize; i++) {
            InvPo2 invPo = invPos.get(i);
            TempUploadInvPo tempPo = new TempUploadInvPo();
            tempPo.setRemark(invPo.getDesc());
            // The upload's createDate comes from the order's date field, not from its createDate.
            tempPo.setCreateDate(invPo.getDate() == null ? null : dateFormat.format(invPo.getDate()));
            tempPo.setDeliveryDate(invPo.getDeliveryDate() == null ? null : dateFormat.format(invPo.getDeliveryDate()));
            tempPo.setTransType(invPo.getTransType());
            ContackBiz contackService = (ContackBiz) BizFactory
                    .getDao(BizFactory.BizType.CONTACK);
            // Reverses the lookup in parseInvPos: the local contact id is turned back into the
            // contact's server fid.
            tempPo.setCustomerId(contackService.findById(invPo.getBuId()).getFid());

            tempPo.setCustomerName(invPo.getBuName());
            // Upload state: data type 0 gives onlineId 0 and state 0. Otherwise onlineId is
            // billId, and local state 2 gives 2, state 0 gives 3 when isCheck is 1 (else 4), state
            // 5 gives 6 when isClose is 0 (else 5), and any other state gives 1. A downloaded
            // order (dataType 1, state 0) with isCheck 1 is therefore sent with state 3.
            if (invPo.getDataType() == 0) {
                tempPo.setOnlineId(0l);
                tempPo.setState(0);
            } else if (invPo.getState() == 2) {
                tempPo.setOnlineId(invPo.getBillId());
                tempPo.setState(2);
            } else if (invPo.getState() == 0) {
                tempPo.setState(invPo.getIsCheck() == 1 ? 3 : 4);
                tempPo.setOnlineId(invPo.getBillId());
            } else if (invPo.getState() == 5) {
                tempPo.setState(invPo.getIsClose() == 0 ? 6 : 5);
                tempPo.setOnlineId(invPo.getBillId());
            } else {
                tempPo.setState(1);
                tempPo.setOnlineId(invPo.getBillId());
            }
            tempPo.setTempId(Long.valueOf(invPo.getTempId()));
            // The order's amount is sent as totalAmount; a null amount, discount or rate is sent
            // as "0".
            tempPo.setTotalAmount(invPo.getAmount() == null ? BigDecimal.ZERO.toPlainString() :
                    invPo.getAmount().toPlainString());
            tempPo.setDisAmount(invPo.getDisAmount() == null ? BigDecimal.ZERO.toPlainString() :
                    invPo.getDisAmount().toPlainString());
            tempPo.setDisRate(invPo.getDisRate() == null ? BigDecimal.ZERO.toPlainString() :
                    invPo.getDisRate().toPlainString());

            List<InvPoEntry2> requestPuPoEntrys = invPo.getInvPuEntryList();
            // An order with no entries is uploaded without invs being set.
            if (requestPuPoEntrys != null
                    && !requestPuPoEntrys.isEmpty()) {

                List<TempUploadInvPoEntry> tempUploadInvPoEntries = new ArrayList<>();
                for (InvPoEntry2 requestEntry : requestPuPoEntrys) {
                    TempUploadInvPoEntry tempEntry = new TempUploadInvPoEntry();
                    tempEntry.setEntryId(requestEntry.getEntryId() == null ? 0 : requestEntry.getEntryId());
                    // Inventory, warehouse and unit ids are turned from local ids back into server
                    // ids, the inverse of the lookups in parseInvPos.
                    tempEntry.setInventoryId(((InventoryBusiness) BizFactory
                            .getDao(BizFactory.BizType.INVENTORY)).findFullByField(
                            "id", requestEntry.getInvId()).getFid());
                    // Quantity, price and discount amount are sent as absolute values, so a sign
                    // on the stored value is dropped; all three must be non-null here.
                    tempEntry.setNum(requestEntry.getQty().abs().toPlainString());
                    tempEntry.setPrice(requestEntry.getPrice().abs().toPlainString());
                    tempEntry.setDisAmount(requestEntry.getDisAmount().abs().toPlainString());
                    tempEntry.setDisRate(requestEntry.getDisRate() == null ? "0" : requestEntry.getDisRate().toPlainString());

                    LocationDao locationDao = (LocationDao) BizFactory
                            .getCommonDao(BizFactory.BizType.LOCATION);
                    tempEntry.setStoreId(locationDao.findFirstBy("id", requestEntry.getLocationId()).getLocationid());
                    tempEntry.setSkuId(requestEntry.getSkuId() == null ? 0 : requestEntry.getSkuId());

                    tempEntry.setDataType(requestEntry.getDataType());
                    tempEntry.setState(requestEntry.getState());

                    // An entry with no unit, or a unit without a cloud id, is sent with unit id 0.
                    if (requestEntry.getUnit() == null || requestEntry.getUnit().getCloudUnitId() == null) {
                        tempEntry.setUnitId(0l);
                    } else {
                        tempEntry.setUnitId(requestEntry.getUnit().getCloudUnitId());
                    }

                    tempEntry.setSalePrice(StringUtil.nullToEmpty(requestEntry.getSalePrice()));
                    tempEntry.setDesc(StringUtil.nullToEmpty(requestEntry.getDesc()));
                    // Missing tax values are sent as empty strings, while a missing discount rate
                    // is sent as "0".
                    tempEntry.setTaxRate(requestEntry.getTaxRate() == null ? "" : requestEntry.getTaxRate().toPlainString());
                    tempEntry.setTax(requestEntry.getTax() == null ? "" : requestEntry.getTax().toPlainString());
                    tempEntry.setTaxPrice(requestEntry.getTaxPrice());
                    tempEntry.setTaxAmount(requestEntry.getTaxAmount() == null ? "" : requestEntry.getTaxAmount().toPlainString());
                    tempUploadInvPoEntries.add(tempEntry);
                }
                tempPo.setInvs(tempUploadInvPoEntries);
            }

            tempUploadInvPos.add(tempPo);
        }
        return tempUploadInvPos;
    }

    /**
     * 将json串转换为SuccessResult列表
     *
     * @throws JSONException
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject obj)
            throws JSONException {
        List<SuccessResult> invPuInPoUploadResults = null;
        // A null object, or one without a "successList" array, gives an empty list.
        if (obj == null) {
            invPuInPoUploadResults = new ArrayList<>();
        } else {
            JSONArray uploadResults = obj.optJSONArray("successList");

            if (uploadResults == null) {
                invPuInPoUploadResults = new ArrayList<>();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date lastModifyTimeDate = null;
                try {
                    // An empty or unparsable lastModifyTime leaves lastModifyTimeDate null; the
                    // parse error is only logged.
                    if (TextUtils.isEmpty(StringUtil.nullToEmpty(obj.optString("lastModifyTime")))) {
                        lastModifyTimeDate = null;
                    } else {
                        lastModifyTimeDate = dateFormat.parse(obj.optString("lastModifyTime"));
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                invPuInPoUploadResults = new ArrayList<>();

                // calp starts at lastModifyTime, or at the current time when there is none, and
                // supplies the fallback modify time for rows lacking their own.
                Calendar calp = Calendar.getInstance();
                calp.setTime(lastModifyTimeDate == null ? new Date() : lastModifyTimeDate);
                for (int i = 0; i < uploadResults.length(); i++) {
                    SuccessResult uploadResult = new SuccessResult();
                    JSONObject jb = uploadResults.getJSONObject(i);
                    // getJSONObject and getLong make a row that is not an object, or that lacks
                    // tempId, throw JSONException out of the method, discarding every row.
                    uploadResult.setTempId(jb.getLong("tempId"));
                    uploadResult.setOnlineId(jb.optLong("onlineId"));
                    uploadResult.setFdbId(YSApplication.getServiceId());
                    uploadResult.setBillNo(jb.optString("billNo"));
                    uploadResult.setState(jb.optInt("state"));
                    uploadResult.setUserName(jb.optString("userName", ""));
                    try {
                        // An empty createTime becomes Date(0), the epoch; an unparsable one is
                        // logged and leaves createTime unset.
                        uploadResult.setCreateTime((TextUtils.isEmpty(StringUtil
                                .nullToEmpty(jb.optString("createTime")))) ? new Date(0)
                                : dateFormat.parse(jb.optString("createTime")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        // A row without modifyTime takes calp's current value, or null when the
                        // reply had no lastModifyTime; an unparsable modifyTime falls back the
                        // same way in the catch.
                        uploadResult.setLastModifyTime((TextUtils.isEmpty(StringUtil
                                .nullToEmpty(jb.optString("modifyTime")))) ?
                                (lastModifyTimeDate == null ? null : calp.getTime())
                                : dateFormat.parse(jb.optString("modifyTime")));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        uploadResult.setLastModifyTime(lastModifyTimeDate == null ? null : calp.getTime());
                    }
                    // calp moves back one second after every row, used or not, so fallback times
                    // stay distinct and decreasing: with lastModifyTime 12:00:00.000 and three
                    // rows lacking modifyTime, they get 12:00:00, 11:59:59 and 11:59:58.
                    if (lastModifyTimeDate != null) {
                        calp.add(Calendar.SECOND, -1);
                    }

                    invPuInPoUploadResults.add(uploadResult);
                }
            }
        }

        return invPuInPoUploadResults;
    }

    /**
     * 将json串转换为FailureResult列表
     */
    public static List<FailureResult> parseFailureResults(JSONObject obj) {
        JSONArray uploadResults = null;
        try {
            // A missing or non-array "failList" yields an empty list.
            uploadResults = obj.getJSONArray("failList");
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        List<FailureResult> invPuInPoUploadResults = null;

        if (uploadResults == null) {
            invPuInPoUploadResults = new ArrayList<>();
        } else {
            invPuInPoUploadResults = new ArrayList<>();
            try {
                for (int i = 0; i < uploadResults.length(); i++) {
                    FailureResult uploadResult = new FailureResult();
                    JSONObject jb = uploadResults.getJSONObject(i);
                    uploadResult.setTempId(jb.getLong("tempId"));
                    uploadResult.setReason(jb.optString("reason"));
                    invPuInPoUploadResults.add(uploadResult);
                }
            } catch (JSONException e) {
                // One malformed row, such as one missing tempId, discards every row already parsed
                // and returns an empty list.
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        return invPuInPoUploadResults;
    }

    /**
     * 合并
     */
    public static void mergeRemoteEntries(List<InvPuEntry2> origins, JSONObject jsonObject,
                                          Long orderId, String orderNo) throws YSException {
        // A null argument, or a reply without a "data" array, leaves origins untouched.
        if (jsonObject == null || origins == null) return;
        try {
            JSONArray entries = jsonObject.optJSONArray("data");
            if (entries == null) return;

            // Remote entries are copied into a list so each can be removed once matched; two local
            // entries for the same goods then pair with two different remote entries.
            List<JSONObject> remotes = new ArrayList<>(entries.length());
            for (int i = 0; i < entries.length(); i++) {
                remotes.add(entries.getJSONObject(i));
            }
            int originCount = origins.size();
            Iterator<InvPuEntry2> it = origins.iterator();
            int mergeCount = 0;
            // Each local entry pairs with the first unmatched remote entry whose invId equals its
            // inventory's server fid; a local entry with no match is removed from origins.
            while (it.hasNext()) {
                InvPuEntry2 invPuEntry = it.next();
                boolean del = true;
                for (int i = 0; i < remotes.size(); i++) {
                    JSONObject entry = remotes.get(i);
                    long invId = entry.optLong("invId");
                    if (invPuEntry.getInventory().getFid().longValue() == invId) {
                        BigDecimal origin = invPuEntry.getQty();
                        // The remote qty goes through new BigDecimal, so a missing or non-numeric
                        // qty throws NumberFormatException.
                        BigDecimal now = new BigDecimal(entry.optString("qty"));
                        // Amounts are recomputed only when the remote quantity is smaller than the
                        // local one. Taking HUNDRED as 100: price 10, remote qty 3 and disRate 5
                        // give amount 30 × 95 / 100 = 28.50 and disAmount 30 × 5 / 100 = 1.5. With
                        // taxRate 13, tax is 28.50 × 13 / 100 = 3.705, rounded HALF_UP to 3.71.
                        if (origin != null && now != null && origin.compareTo(now) > 0) {
                            BigDecimal perAmout = invPuEntry.getPrice().multiply(now); //不考虑折扣率和税率
                            perAmout = perAmout.multiply(AppConstants.HUNDRED.subtract(invPuEntry.getDisRate()))
                                    .divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP);
                            invPuEntry.setAmount(perAmout);
                            invPuEntry.setDisAmount(invPuEntry.getPrice().multiply(now)
                                    .multiply(invPuEntry.getDisRate()).divide(AppConstants.HUNDRED));
                            invPuEntry.setTax(perAmout.multiply(invPuEntry.getTaxRate()).divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP));
                        }
                        invPuEntry.setQty(now);
                        // Each merged entry records the remote entryId plus the given order id and
                        // number as its source.
                        invPuEntry.setSrcOrderEntryId(entry.optLong("entryId"));
                        invPuEntry.setFsrcOrderId(orderId);
                        invPuEntry.setSrcOrderNo(orderNo);
                        mergeCount++;
                        del = false;
                        remotes.remove(i);
                        break;
                    }
                }
                if (del) {
                    it.remove();
                }
            }

            // Any remote entry left unmatched, or more remote entries than local ones, raises
            // YSException, but only after origins has already been trimmed and updated.
            if (mergeCount > originCount
                    || mergeCount != entries.length()
                    || originCount < entries.length()) {
                throw new YSException("检测有新数据，请先同步订单数据");
            }
        } catch (JSONException e) {
            // Only copying the data array can throw here, and that happens before any merging, so
            // on this path origins is left unchanged and the error is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Throws the given throwable without the caller having to declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is,
        // checked or not; the RuntimeException return type lets callers write throw
        // sneakyThrow(...), so the compiler sees the branch end.
        throw (T) thrown;
    }
}
