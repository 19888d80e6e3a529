/*
 * Converts transfer bills between the server's JSON and the local model objects in both
 * directions, and reads the server's reply to an upload. parseTransfers reads a "list" array of
 * bills, turning each server id (bill, location, unit) into a local id through the BizFactory DAOs
 * and looking up the full inventory and SKU records. toUploadTransfers walks local Transfer
 * objects back into upload objects, turning local location and unit ids back into server ids.
 * parseSuccessResults reads the "successList" the server returns. All three are static and keep no
 * state between calls, and each builds its own SimpleDateFormat rather than sharing one.
 */
package com.dornemex.youshang.android.scm.business.transfer;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.BizFactory.BizType;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.UploadSerialNum;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.transfer.Transfer;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;
import com.dornemex.youshang.android.scm.model.transfer.UploadTransfer;
import com.dornemex.youshang.android.scm.model.transfer.UploadTransferInventory;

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

public class TransferMapper {

    /**
     * Returns null for a null object and an empty list when "list" is absent. Any JSONException or
     * bad billDate ends the whole batch with a YSException, so no partial list comes back. The
     * list is wrapped in a SoftReference, so the caller must take a strong reference right away,
     * because the collector may clear it once memory runs low.
     */
    public static SoftReference<List<Transfer>> parseTransfers(
            JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("list");
        if (jsonArray == null) {
            return new SoftReference<List<Transfer>>(new ArrayList<Transfer>());
        }
        List<Transfer> transferList = new ArrayList<Transfer>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Seed for temporary ids, raised by one for each bill with no local match, so new bills in
        // one call get distinct ids: with a seed of 1000 and two unknown bills, they get 1000 and
        // 1001.
        long localId = System.currentTimeMillis();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Transfer transfer = new Transfer();
                JSONObject json_transfer = jsonArray.getJSONObject(i);
                // billId and billNo are read with getLong and getString, so both are required; a
                // missing one throws and ends the parse.
                transfer.setFid(json_transfer.getLong("billId"));
                Long id = BizFactory.getDao(BizType.TRANSFER).getIdByFid(
                        transfer.getFid());
                if (id == null) {
                    // no local record yet: use a time-based temporary id
                    id = localId++;
                }
                transfer.setId(id);
                transfer.setState(0);
                // modifyTime and createDate arrive as millisecond counts, with 0 (the epoch) when
                // missing; the local modifyTime is set to the current time instead.
                transfer.setModifyRemoteTime(new Date(json_transfer.optLong(
                        "modifyTime", 0)));
                transfer.setModifyTime(Calendar.getInstance().getTime());
                transfer.setDataType(1);
                // An empty or absent billDate becomes Date(0), the epoch; otherwise the text must
                // match yyyy-MM-dd, read in the device's default time zone, or a ParseException
                // ends the parse.
                transfer
                        .setBillDate(TextUtils.isEmpty(StringUtil
                                .nullToEmpty(json_transfer
                                        .optString("billDate"))) ? new Date(0)
                                : sdf.parse(json_transfer
                                        .optString("billDate")));
                transfer.setCreateDate(new Date(json_transfer.optLong(
                        "createDate", 0)));
                transfer.setBillNo(json_transfer.getString("billNo"));
                transfer.setDesc(json_transfer.optString("desc"));
                transfer.setIsCheck(json_transfer.optInt("isCheck"));
                transfer.setCheckName(json_transfer.optString("checkName"));
                transfer.setRealName(json_transfer.optString("realName"));
                transfer.setUserName(json_transfer.optString("userName"));
                List<TransferEntry> ids = new ArrayList<TransferEntry>();
                JSONArray inventoryIds = json_transfer.optJSONArray("invs");
                for (int m = 0; m < inventoryIds.length(); m++) {
                    JSONObject json_inv = inventoryIds.getJSONObject(m);
                    TransferEntry inv = new TransferEntry();
                    // Each entry points at the transfer's local id, so that id has to be settled
                    // above before any entries are built.
                    inv.setBillId(transfer.getId());
                    // num arrives as text and is kept exact as a BigDecimal, e.g. "2.50" stays
                    // 2.50; non-numeric text throws NumberFormatException, which neither catch
                    // below handles.
                    inv.setNum(new BigDecimal(json_inv.getString("num")));
                    InventoryBusiness iDao = (InventoryBusiness) BizFactory
                            .getDao(BizType.INVENTORY);
                    long invFid = json_inv.getLong("inventoryId");
                    // The full local inventory record is found by its server id, stored in the fid
                    // field.
                    Inventory inventory = iDao.findFullByField("fid", invFid);
                    inv.setInv(inventory);
                    Location inLocation = new Location();
                    // Server location ids are turned into local ids here; toUploadTransfers maps
                    // them back with getFidById.
                    inLocation.setId(BizFactory.getCommonDao(BizType.LOCATION)
                            .getIdByFid(json_inv.getLong("inLocation")));
                    inv.setInLocation(inLocation);

                    Location outLocation = new Location();
                    outLocation.setId(BizFactory.getCommonDao(BizType.LOCATION)
                            .getIdByFid(json_inv.getLong("outLocation")));
                    inv.setOutLocation(outLocation);
                    inv.setDesc(StringUtil.nullToEmpty(json_inv
                            .getString("remark")));
                    // A unit is attached only when unitId is positive and a local unit maps to it;
                    // otherwise the entry has no unit and toUploadTransfers sends 0.
                    long unitId = json_inv.optLong("unitId", 0);
                    if (unitId > 0) {
                        Long localUnitId = BizFactory
                                .getCommonDao(BizType.UNIT).getIdByFid(unitId);
                        if (localUnitId != null) {
                            Unit unit = new Unit();
                            unit.setId(localUnitId);
                            inv.setUnit(unit);
                        }
                    }
                    inv.setSkuId(json_inv.optLong("skuId"));
                    InvSku invSku = ((InvSkuService) BizFactory
                            .getDao(BizType.INVSKU)).findBySkuId(inv.getSkuId());
                    // skuName stays null when no local SKU matches skuId, which defaults to 0 when
                    // absent.
                    if (invSku == null) {
                        inv.setSkuName(null);
                    } else {
                        inv.setSkuName(invSku.getName());
                    }
                    // Serial numbers are stored on the Inventory object, not on the entry;
                    // toUploadTransfers reads them back from there only when isSerNum is 1. An
                    // empty array leaves the inventory's list as it was.
                    JSONArray serialNumbers = json_inv.getJSONArray("serNumList");
                    if (serialNumbers != null) {
                        int snLen = serialNumbers.length();
                        if (snLen > 0) {
                            List<SerialNum> serialNumList = new ArrayList<SerialNum>(
                                    snLen);
                            for (int j = 0; j < snLen; j++) {
                                JSONObject serializedObj = serialNumbers
                                        .getJSONObject(j);
                                // sernum, desc and billid are read with getString, so each serial
                                // number must carry them; the remaining fields fall back to
                                // defaults when missing.
                                SerialNum serialNum = new SerialNum(
                                        serializedObj.getString("sernum"),
                                        StringUtil
                                                .emptyIfNull(serializedObj
                                                        .getString("desc")));
                                serialNum.setFbillId(serializedObj.getString("billid"));
                                serialNum.setSkuName(serializedObj.optString("skuName"));
                                serialNum.setSkuId(serializedObj.optLong("skuId"));
                                serialNum.setLocationId(serializedObj.optLong("locationId"));
                                serialNum.setLocationName(serializedObj.optString("locationName"));
                                serialNumList.add(serialNum);
                            }
                            inventory.setSerNumList(serialNumList);
                        }
                    }
                    ids.add(inv);
                }
                transfer.setEntryList(ids);
                transferList.add(transfer);
            }
        } catch (JSONException e) {
            throw new YSException(e.toString(), e.getCause());
        } catch (ParseException e2) {
            throw new YSException(e2.toString(), e2.getCause());
        }
        return new SoftReference<List<Transfer>>(transferList);
    }

    /**
     * Builds one UploadTransfer per local transfer, keeping list order; a null list gives an empty
     * one.
     */
    public static List<UploadTransfer> toUploadTransfers(List<Transfer> transferList) {
        if (transferList == null) {
            return new ArrayList<UploadTransfer>();
        }
        List<UploadTransfer> uploadTransferList = new ArrayList<UploadTransfer>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (Transfer transfer : transferList) {
            UploadTransfer uploadTransfer = new UploadTransfer();
            uploadTransfer.setBillNo(transfer.getBillNo());
            // Uses the same yyyy-MM-dd pattern as parseTransfers, so a parsed date writes back
            // unchanged; Date(0) writes as 1970-01-01 or 1969-12-31, depending on the device's
            // time zone.
            uploadTransfer.setDate(sdf.format(transfer.getBillDate()));
            uploadTransfer.setDesc(transfer.getDesc());
            uploadTransfer.setOnlineId(transfer.getFid() == null ? 0
                    : transfer.getFid());
            // dataType 0 always sends state 0. Otherwise a stored state of 0 becomes 3 when
            // isCheck is 1 and 4 when it is not, and any other state is sent as is. A parsed bill
            // (dataType 1, state 0) with isCheck 1 is therefore sent as 3.
            uploadTransfer.setState(transfer.getDataType() == 0 ? 0 : (transfer.getState() == 0 ? (transfer.getIsCheck() == 1 ? 3
                    : 4)
                    : transfer.getState()));
            // The local id goes out as tempId; parseSuccessResults reads a tempId field back from
            // the reply.
            uploadTransfer.setTempId(transfer.getId());
            List<TransferEntry> inventoryList = transfer.getEntryList();
            List<UploadTransferInventory> uploadInventoryList = new ArrayList<UploadTransferInventory>();
            for (TransferEntry inventory : inventoryList) {
                UploadTransferInventory uploadInventory = new UploadTransferInventory();
                uploadInventory.setInLocation(BizFactory
                        .getCommonDao(BizType.LOCATION)
                        .getFidById(inventory.getInLocation().getId()));
                uploadInventory.setNum(inventory.getNum());
                uploadInventory.setOutLocation(BizFactory
                        .getCommonDao(BizType.LOCATION).getFidById(
                                inventory.getOutLocation().getId()));
                uploadInventory
                        .setUnitId(inventory.getUnit() == null ? 0
                                : BizFactory
                                        .getCommonDao(BizType.UNIT)
                                        .getFidById(inventory.getUnit().getId()));
                uploadInventory.setSkuId(inventory.getSkuId());
                uploadInventory.setRemark(StringUtil.nullToEmpty(inventory
                        .getDesc()));
                // Without an inventory record the entry is sent with no inventoryId and no serial
                // numbers.
                Inventory inv = inventory.getInv();
                if (inv != null) {
                    uploadInventory.setInventoryId(inv.getFid());
                    List<SerialNum> serNumList = inv.getSerNumList();
                    // Serial numbers are sent only for serial-tracked items (isSerNum 1), and only
                    // the number and description of each.
                    if (inv.getIsSerNum() == 1 && serNumList != null) {
                        List<UploadSerialNum> uploadSerialNums = new ArrayList<UploadSerialNum>(serNumList.size());
                        for (SerialNum serialNum : serNumList) {
                            uploadSerialNums.add(new UploadSerialNum(serialNum.getSernum(), serialNum.getDesc()));
                        }
                        uploadInventory.setSerNumList(uploadSerialNums);
                    }
                }
                uploadInventoryList.add(uploadInventory);
            }
            uploadTransfer.setInvs(uploadInventoryList);
            uploadTransferList.add(uploadTransfer);
        }
        return uploadTransferList;
    }

    /**
     * Reads the per-bill results of an upload. Unlike parseTransfers, a JSONException here reaches
     * the caller unwrapped; a null object or a missing "successList" gives an empty list.
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject jsonObject)
            throws JSONException {
        if (jsonObject == null || !jsonObject.has("successList")) {
            return new ArrayList<SuccessResult>();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // createTime is read as clock time in GMT+8 whatever the device's zone, so the same text
        // gives the same instant on every device.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        JSONArray successList = jsonObject.optJSONArray("successList");
        if (successList == null) {
            return new ArrayList<SuccessResult>();
        }
        List<SuccessResult> successResultList = new ArrayList<SuccessResult>();
        for (int i = 0; i < successList.length(); i++) {
            SuccessResult vo = new SuccessResult();
            JSONObject json_result = successList.getJSONObject(i);
            // tempId is required; onlineId and state default to 0 and userName to empty when
            // absent.
            vo.setTempId(json_result.getLong("tempId"));
            vo.setOnlineId(json_result.optLong("onlineId"));
            vo.setUserName(json_result.optString("userName", ""));
            // An empty createTime becomes Date(0); text that does not match the pattern is only
            // logged, and createTime is then not set.
            try {
                vo.setCreateTime(TextUtils.isEmpty(StringUtil
                        .nullToEmpty(json_result.optString("createTime"))) ? new Date(
                        0) : format.parse(json_result.optString("createTime")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Both branches read modifyTime as a millisecond count, so a missing or non-numeric
            // value gives Date(0).
            vo.setModifyTime(TextUtils.isEmpty(StringUtil
                    .nullToEmpty(json_result.optString("modifyTime"))) ? new Date(
                    json_result.optLong("modifyTime", 0))
                    : new Date(json_result.optLong("modifyTime")));
            vo.setState(json_result.optInt("state"));
            vo.setBillNo(json_result.optString("billNo"));

            successResultList.add(vo);
        }
        return successResultList;
    }

}
