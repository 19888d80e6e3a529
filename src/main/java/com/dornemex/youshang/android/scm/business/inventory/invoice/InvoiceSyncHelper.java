/*
 * Converts bills in both directions between the server's JSON and local models. parseInvoices
 * walks the response's data array and builds an in or out bill for each element, giving it a fresh
 * local bill id. It maps each server id (contact, inventory, location, unit) to the local one
 * through the lookup DAOs, using 0 when no match exists. Serial numbers found on a line are
 * attached to that line's inventory. toUploadItem works the other way for one stored bill: it
 * reads the bill's entries through InvoiInvsManager, maps local ids back to server ids and appends
 * one upload item to the given list.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoice;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.contack.ContackBiz;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.InventoryBusiness;
import com.dornemex.youshang.android.scm.business.inventory.LocationDao;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.UploadInvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.invoi.in.InvoiinItem;
import com.dornemex.youshang.android.scm.model.inventory.invoi.out.InvoioutItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出入库单据数据同步辅助类
 */
public class InvoiceSyncHelper {

    private static final String TAG = InvoiceSyncHelper.class.getSimpleName();

    /**
     * invType 0 builds InvoiinItem, and any other value builds InvoioutItem. Parsed bills are only
     * appended to items, not stored here. Each line keeps its matched inventory with isSerNum and
     * any serNumList from the response.
     */
    @SneakyThrows
    public static void parseInvoices(int invType, List items, JSONObject jObj) {
        InventoryBusiness inventoryBusiness = new InventoryBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
        InvSkuService invSkuService = new InvSkuService(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
        // modifyTime and createDate are parsed with this millisecond pattern in a fixed GMT+8
        // zone, so the result does not depend on the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            ContackBiz contackBiz = (ContackBiz) BizFactory.getDao(BizFactory.BizType.CONTACK);
            LocationDao locationDao = (LocationDao) BizFactory.getCommonDao(BizFactory.BizType.LOCATION);

            // getJSONArray throws if data is missing or is not an array; like every other failure
            // in this method, that ends up wrapped as YSException.
            JSONArray jsonArray = jObj.getJSONArray("data");
            // 本地单据id从当前时间开始递增
            long billId = System.currentTimeMillis();
            for (int i = 0; i < jsonArray.length(); i++) {
                InvoiItem item;
                if (invType == 0) {
                    item = new InvoiinItem();
                } else {
                    item = new InvoioutItem();
                }
                JSONObject invItem = jsonArray.getJSONObject(i);
                // fid keeps the server bill id (0 if absent), while billId is the local id; they
                // are tracked separately.
                item.setFid(invItem.optLong("billId", 0L));
                // Bills get consecutive ids from the start value; with a start of 1000, three
                // bills get 1000, 1001 and 1002.
                item.setBillId(billId++);
                item.setBillNo(invItem.optString("billNo", ""));
                item.setBillType(invItem.optString("billType", ""));
                item.setTransType(invItem.optLong("transType", 0L));
                item.setTransTypeName(invItem.optString("transTypeName", ""));
                item.setDate(DateUtils.parseDate(invItem
                        .optString("date", "")));
                //来自关联的客户或供应商在客户表中的id
                Long buId = invItem.optLong("buId", 0L);
                // 0 means the bill has no counterpart. A server id with no local contact row also
                // yields 0, so buId ends as either a local contact id or 0.
                if (null != buId && 0L != buId) {
                    Contack contack = contackBiz.findFirstByField(
                            "fid", buId);
                    if (null != contack) {
                        item.setBuId(contack.getId());
                    } else {
                        item.setBuId(0L);
                    }
                } else {
                    item.setBuId(0L);
                }
                // Amounts are parsed from strings into BigDecimal to keep decimal precision. A
                // missing field becomes 0, and a non-numeric one throws NumberFormatException.
                item.setTotalAmount(new BigDecimal(invItem.optString("totalAmount", "0")));
                item.setDesc(invItem.optString("desc", ""));
                item.setUserName(invItem.optString("userName", ""));
                item.setUserRealName(invItem.optString("realName", ""));
                // modifyTime records the local parse time, while modifyRemoteTime keeps the
                // server's value.
                item.setModifyTime(Calendar.getInstance().getTime());
                // An absent or empty field becomes the epoch (new Date(0)) rather than null; a
                // value that does not match the pattern makes parse throw ParseException.
                item.setModifyRemoteTime(TextUtils.isEmpty(StringUtil.nullToEmpty(invItem.optString("modifyTime"))) ? new Date(0) : format.parse(invItem.optString("modifyTime")));
                item.setCreateDate(TextUtils.isEmpty(StringUtil.nullToEmpty(invItem.optString("createDate"))) ? new Date(0) : format.parse(invItem.optString("createDate")));
                item.setCheckName(invItem.optString("checkName", ""));
                item.setIsCheck(invItem.optInt("isCheck", 0));
                //默认添加的是已同步的数据
                item.setDataType(1);
                // getJSONArray throws when a bill has no invs array, which aborts the whole parse,
                // not only this bill.
                JSONArray invsArray = invItem.getJSONArray("invs");
                List<InvoiInvs> invsArrayList = new ArrayList<>();
                for (int j = 0; j < invsArray.length(); j++) {
                    JSONObject invsItem = invsArray.getJSONObject(j);
                    InvoiInvs invs = new InvoiInvs();
                    invs.setEntryId(invsItem.optLong("entryId", 0L));
                    Long invId = invsItem.optLong("invId", 0L);
                    // The server invId is translated to a local inventory id through findIdByFid,
                    // falling back to 0 when it is absent or unmatched; the inventory lookup
                    // further down uses this local id.
                    if (null != invId && 0L != invId) {
                        Long localInvId = inventoryBusiness.findIdByFid(
                                invId);
                        if (null != localInvId && 0L != localInvId) {
                            invs.setInvId(localInvId);
                        } else {
                            invs.setInvId(0L);
                        }
                    } else {
                        invs.setInvId(0L);
                    }
                    //skuId
                    invs.setSkuId(invsItem.optString("skuId", "0"));
                    // skuId is kept as a string. A missing one defaults to "0" and gets an empty
                    // name; any other value has its name read from the SKU lookup.
                    if (Long.valueOf(invs.getSkuId()) != 0) {
                        invs.setSkuName(invSkuService.findBySkuId(
                                Long.valueOf(invs.getSkuId())).getName());
                    } else {
                        invs.setSkuName("");
                    }
                    // The unit is matched by comparing cloudUnitId with the server unitId (optLong
                    // gives 0 when the field is missing).
                    invs.setUnit(((UnitDataManager) BizFactory
                            .getCommonDao(BizFactory.BizType.UNIT)).findFirstBy("cloudUnitId",
                            Long.valueOf(invsItem.optLong("unitId"))));
                    Long locationId = invsItem.optLong("locationId", 0L);
                    // Same pattern as invId: the server location id is mapped to the local one, or
                    // to 0 when it is absent or unmatched.
                    if (null != locationId && 0L != locationId) {
                        Long localLocationId = locationDao.getIdByFid(locationId);
                        if (null != localLocationId && 0L != localLocationId) {
                            invs.setLocationId(localLocationId);
                        } else {
                            invs.setLocationId(0L);
                        }
                    } else {
                        invs.setLocationId(0L);
                    }
                    invs.setPrice(new BigDecimal(invsItem.optString("price", "0")));
                    invs.setAmount(new BigDecimal(invsItem.optString("amount", "0")));
                    invs.setQty(new BigDecimal(invsItem.optString("qty", "0")));
                    invs.setDescription(invsItem.optString("desc", ""));

                    Inventory inventory = inventoryBusiness.findFullByField("id", invs.getInvId());
                    // Only when a local inventory row is found does it become the line's
                    // inventory, with its server fid copied to the entry; otherwise both stay
                    // unset.
                    if (null != inventory) {
                        // serNumList is read with getJSONArray, so a matched line without that key
                        // throws and aborts the parse.
                        JSONArray serNumJsonArray = invsItem.getJSONArray("serNumList");
                        if (null != serNumJsonArray && serNumJsonArray.length() > 0) {
                            List<SerialNum> serNumList = new ArrayList<>(serNumJsonArray.length());
                            for (int k = 0; k < serNumJsonArray.length(); k++) {
                                JSONObject serialNumObj = serNumJsonArray.getJSONObject(k);
                                // sernum and billid are required, because getString throws when
                                // they are missing. billid, skuId and locationId are copied as the
                                // server sends them, not mapped to local ids.
                                SerialNum sn = new SerialNum(serialNumObj.getString("sernum"), StringUtil.emptyIfNull(serialNumObj.getString("desc")));
                                sn.setFbillId(serialNumObj.getString("billid"));
                                sn.setSkuName(serialNumObj.optString("skuName"));
                                sn.setSkuId(serialNumObj.optLong("skuId"));
                                sn.setLocationId(serialNumObj.optLong("locationId"));
                                sn.setLocationName(serialNumObj.optString("locationName"));
                                serNumList.add(sn);
                            }
                            // The inventory's serial list is replaced only for a non-empty array;
                            // an empty array leaves whatever findFullByField loaded.
                            inventory.setSerNumList(serNumList);
                        }
                        invs.setInventory(inventory);
                        invs.setFid(inventory.getFid());
                    }

                    invsArrayList.add(invs);
                }
                item.setInvs(invsArrayList);

                // A bill is appended only after all its lines parse, so a failure leaves no
                // half-built bill in items, although bills added earlier stay.
                items.add(item);
            }
        } catch (Exception e) {
            // Any failure, including JSON, number and date errors, is rethrown as YSException with
            // the original's text and its cause.
            throw new YSException(e.toString(), e.getCause());
        }
    }

    /**
     * Entries are read from the database by billId rather than from the bill's in-memory list, so
     * the bill's entries must already be stored.
     */
    public static void toUploadItem(InvoiItem invi, LocationDao locationDao, List uploadItems) throws YSException {
        UploadPDCheckItem uploadITem = new UploadPDCheckItem();
        uploadITem.setTempId(invi.getId());
        // dataType 0 gives state 0. Otherwise a stored state of 0 becomes 3 when isCheck is 1 and
        // 4 when it is not, and any other state passes through; for example, dataType 1, state 0
        // and isCheck 1 give 3.
        uploadITem.setState(invi.getDataType() == 0 ? 0
                : invi.getState() == 0 ?
                (invi.getIsCheck() == 1 ? 3 : 4)
                : invi.getState().intValue());
        uploadITem.setDate(DateUtils.formatDate(invi.getDate()));
        // A bill without a server id uploads 0 as its online id.
        uploadITem.setOnlineId(invi.getFid() == null ? 0 : invi.getFid());
        // The local contact id is mapped back to the contact's server fid; no id, or no matching
        // row, sends 0.
        if (invi.getBuId() == null || 0L == invi.getBuId()) {
            uploadITem.setCustomerId(0L);
        } else {
            Contack contack = ((ContackBiz) BizFactory.getDao(
                    BizFactory.BizType.CONTACK)).findFirstByField("id",
                    invi.getBuId());
            Long buId = contack == null ? 0 : contack.getFid();
            uploadITem.setCustomerId(buId);
        }
        uploadITem.setCustomerName(invi.getUserName());
        uploadITem.setTransType(invi.getTransType());
        uploadITem.setTotalAmount(invi.getTotalAmount());
        uploadITem.setDescription(invi.getDesc());

        List<UploadInvoiInvs> upInvs = new ArrayList<>();
        // Both helpers are built for this call on the DatabaseHelper obtained from the application
        // context.
        InvoiInvsManager invoiInvsManager = new InvoiInvsManager(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
        InventoryBusiness inventoryBusiness = new InventoryBusiness(DatabaseHelper.getDatabaseHelper(YSApplication.getAppContext()));
        List<InvoiInvs> localInvoiInvs = invoiInvsManager.queryByInvoiId(invi.getBillId());
        // 为每条明细加载对应商品
        for (int i = 0; i < localInvoiInvs.size(); i++) {
            Inventory inventory = inventoryBusiness.findFullByField("id", localInvoiInvs.get(i).getInvId());
            localInvoiInvs.get(i).setInventory(inventory);
        }
        for (InvoiInvs invs : localInvoiInvs) {
            UploadInvoiInvs upInv = new UploadInvoiInvs();
            // The server fid of the entry's inventory becomes the upload invId; 0 is sent when the
            // inventory or its fid is missing.
            Inventory uploadInventory = inventoryBusiness.findFullByField("id", invs.getInvId());
            Long localInvId = uploadInventory == null ? null : uploadInventory.getFid();
            if (null != localInvId && 0L != localInvId) {
                upInv.setInvId(localInvId);
            } else {
                upInv.setInvId(0L);
            }
            // The name comes from the inventory attached in the loop above, and is empty when none
            // was found.
            upInv.setInvName(invs.getInventory() == null ? "" : invs.getInventory().getName());
            upInv.setSkuId(invs.getSkuId());
            /* 商品单位为空 置0 */
            if (invs.getUnit() != null) {
                upInv.setUnitId(invs.getUnit().getCloudUnitId());
            } else {
                upInv.setUnitId(0L);
            }
            // locationDao maps the local location id back to the server's id.
            upInv.setLocationId(locationDao
                    .getFidById(invs.getLocationId()));
            upInv.setLocationName(invs.getLocationName());
            upInv.setDescription(StringUtil.nullToEmpty(invs.getDescription()));
            upInv.setQty(invs.getQty());
            // Amount and price are sent as plain decimal strings with no exponent, and null counts
            // as zero; for example, a BigDecimal of 1E+2 is sent as "100".
            upInv.setAmount((invs.getAmount() == null ? BigDecimal.ZERO : invs.getAmount()).toPlainString());
            upInv.setPrice((invs.getPrice() == null ? BigDecimal.ZERO : invs.getPrice()).toPlainString());
            upInvs.add(upInv);
        }
        uploadITem.setInvs(upInvs);
        // Each call appends exactly one item.
        uploadItems.add(uploadITem);
    }
}
