/*
 * Converts sales orders between the cloud's JSON form and local model objects, in both directions.
 * parseSaleOrders turns a downloaded array into InvSo orders with their line items, mapping cloud
 * ids (fids) to local ids through BizFactory DAOs. buildUploadSaleOrders does the reverse, mapping
 * local ids back to fids and taking each order's lines from a map keyed by its local id as text.
 * parseSuccessResults reads the server's reply to an upload, and applySourceOrderData reconciles a
 * sales bill's lines against the lines of a linked order. Every method builds its own GMT+8
 * SimpleDateFormat, so calls share no formatter state.
 */
package com.dornemex.youshang.android.scm.business.salesorder;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.inventory.UnitDataManager;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.business.staff.StaffService;
import com.dornemex.youshang.android.scm.common.AppConstants;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.model.invso.UploadInvSo;
import com.dornemex.youshang.android.scm.model.invso.UploadSaleOrderInventory;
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
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no fields, so its only state is what the DAOs reached
 * through BizFactory hold.
 */
public class SaleOrderMapper {

    /**
     * Returns the orders wrapped in a SoftReference, and a null array gives an empty list. A
     * JSONException or ParseException on any order stops the whole batch and is rethrown as
     * YSException, so no partial list is returned.
     */
    public static SoftReference<List<InvSo>> parseSaleOrders(JSONArray jArray) throws YSException {
        if (jArray == null) {
            return new SoftReference<List<InvSo>>(new ArrayList<InvSo>());
        }

        List<InvSo> mDatas = new ArrayList<InvSo>();
        // modifyTime and createDate carry milliseconds, while billDate is date only; each has its
        // own pattern.
        SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatYMDHMS.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
        formatYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            // Seeds local ids for orders not yet stored: three new orders parsed at time T get T,
            // T+1 and T+2. The counter moves only when an order is new, so orders that already
            // exist locally keep their id and leave no gap.
            long localId = System.currentTimeMillis();
            for (int i = 0; i < jArray.length(); i++) {
                InvSo so = new InvSo();
                JSONObject jSo = jArray.getJSONObject(i);

                so.setFdbId(YSApplication.getServiceId());
                so.setFid(jSo.getLong("billid"));// 设置fid
                // Looking the order up by its cloud id makes a repeated download reuse the
                // existing local id instead of creating a second copy.
                Long fid = BizFactory.getDao(BizFactory.BizType.INVSO).getIdByFid(so.getFid());
                // 本地已有该单据时沿用其id，否则按时间戳递增生成新id
                long id;
                if (fid != null) {
                    id = fid.longValue();
                } else {
                    id = localId;
                    localId = localId + 1;
                }

                // Must be set before the line loop, because each line copies so.getId() as its
                // parent id.
                so.setId(id); // 设置id
                // 订单状态：云端 state 为 1 时置 0，否则置 2
                so.setState(jSo.optInt("state", 0) == 1 ? 0 : 2);
                // 设置修改时间
                so.setModifyRemoteTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jSo.optString("modifyTime")))
                        ? new Date(0L) : formatYMDHMS.parse(jSo.optString("modifyTime")));
                // The local modify time is the moment of parsing, kept apart from the server's
                // modifyTime set just above.
                so.setModifyTime(Calendar.getInstance().getTime());
                // 数据状态
                so.setDataType(1);
                // 设置员工id
                so.setEmpId(((StaffService) BizFactory.getDao(BizFactory.BizType.STAFF))
                        .findIdByFid(jSo.optLong("empId")));
                so.setAmount(new BigDecimal(jSo.optString("amount")));
                so.setBillNo(jSo.optString("number")); // 单据编号
                // 设置联系人
                Contack contack = new Contack();
                // Only the contact's local id is filled in; a contact that is not stored locally
                // leaves the id as whatever getIdByFid returns for an unknown fid.
                contack.setId(BizFactory.getDao(BizFactory.BizType.CONTACK).getIdByFid(jSo
                        .optLong("contackid")));
                so.setContack(contack);
                // 设置创建单据时间
                so.setCreateDate(TextUtils.isEmpty(StringUtil.nullToEmpty(jSo.optString("billDate")))
                        ? new Date(0L) : formatYMD.parse(jSo.optString("billDate")));
                // 设置制单时间
                so.setMakeDate(TextUtils.isEmpty(StringUtil.nullToEmpty(jSo.optString("createDate")))
                        ? new Date(0L) : formatYMDHMS.parse(jSo.optString("createDate")));
                // 设置备注
                so.setDescription(jSo.optString("remark"));
                // 设置单据总金额
                so.setTotalAmount(new BigDecimal(jSo.optString("totalAmount")));
                // 设置交易类型
                so.setTransType(jSo.optLong("transType"));
                // 设置审核状态
                so.setIsCheck(jSo.optInt("isCheck"));
                // 设置审核人
                so.setCheckName(jSo.optString("checkName"));
                // 设置订单是否关闭
                so.setIsClose(jSo.optInt("isClose"));
                // 设置单据状态
                so.setBillStatus(jSo.optInt("billStatus"));
                // 设置用户名
                so.setUserName(jSo.optString("userName"));
                // 设置单据负责人(员工真实姓名)
                so.setRealName(jSo.optString("realName"));
                // 整单折扣额
                so.setDisAmount(DecimalUtils.parseSafe(jSo.optString("disAmount")));
                // 整单折扣率(%)
                so.setDisRate(DecimalUtils.parseSafe(jSo.optString("disRate")));
                // 设置商品明细
                List<InvEntrySo> invtryList = new ArrayList<InvEntrySo>();

                // A missing "invs" key gives null, and the loop guard then leaves the order with
                // an empty line list rather than failing.
                JSONArray jInvtrys = jSo.optJSONArray("invs");
                for (int j = 0; jInvtrys != null && j < jInvtrys.length(); j++) {
                    JSONObject jInvtry = jInvtrys.getJSONObject(j);
                    InvEntrySo entry = new InvEntrySo();

                    entry.setFdbId(YSApplication.getServiceId());
                    entry.setInvSoId(so.getId());
                    // 设置商品id
                    entry.setInvtryId(BizFactory.getDao(BizFactory.BizType.INVENTORY).getIdByFid(jInvtry.optLong("invid")));
                    // 设置仓库id
                    Long storeId = BizFactory.getCommonDao(BizFactory.BizType.LOCATION).getIdByFid(jInvtry.optLong("storeid"));
                    entry.setStoreId(storeId);
                    // Unlike the goods and store ids, the sku id is kept exactly as the cloud sent
                    // it and is not mapped to a local id.
                    entry.setSkuId(jInvtry.optLong("skuId"));
                    InvSku invSku = ((InvSkuService) BizFactory
                            .getDao(BizFactory.BizType.INVSKU)).findBySkuId(entry.getSkuId());
                    // The sku name is null when no local sku has this id.
                    entry.setSkuName(invSku == null ? null : invSku.getName());
                    // 设置计量单位
                    entry.setUnit(((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT)).findFirstBy(
                            "cloudUnitId", Long.valueOf(jInvtry.optLong("unitId"))));
                    // 设置数量
                    entry.setQty(DecimalUtils.parseOptional(jInvtry.optString("qty", "0")));
                    // 设置单价
                    entry.setPrice(DecimalUtils.parseOptional(jInvtry.optString("price", "0")));
                    // 设置交易类型
                    entry.setTransType(so.getTransType());
                    // 设置优惠额
                    entry.setDisAmount(DecimalUtils.parseOptional(jInvtry.optString("disAmount", "0")));
                    // 设置表体金额
                    entry.setAmount(DecimalUtils.parseOptional(jInvtry.optString("amount", "0")));
                    // 设置折扣率
                    entry.setDisRate(DecimalUtils.parseOptional(jInvtry.optString("disRate", "0")));
                    // 设置基本售价
                    entry.setSalePrice(DecimalUtils.parseOptional(jInvtry.optString("price", "0")));
                    // 设置备注
                    entry.setDesc(jInvtry.optString("desc"));

                    /** 以下为增值税相关字段 ***/

                    // 设置税率
                    entry.setTaxRate(DecimalUtils.parseOptional(jInvtry.optString("taxRate", "0")));
                    // 设置税额
                    entry.setTax(DecimalUtils.parseOptional(jInvtry.optString("tax", "0")));
                    // 设置含税单价
                    entry.setTaxPrice(DecimalUtils.parseOptional(jInvtry.optString("taxPrice", "0")));
                    // 设置含税金额
                    entry.setTaxAmount(DecimalUtils.parseOptional(jInvtry.optString("taxAmount", "0")));

                    invtryList.add(entry);
                }
                // 设置商品list
                so.setInvtryList(invtryList);
                mDatas.add(so);
            }

        } catch (JSONException e) {
            // Any JSON read failure inside the loop ends the parse of every remaining order.
            throw new YSException(e.toString(), e.getCause());
        } catch (ParseException e) {
            throw new YSException(e.toString(), e.getCause());
        }
        return new SoftReference<List<InvSo>>(mDatas);
    }

    /**
     * Only a null order list is handled; with a non-empty list, invEntrySoMap and each order's
     * contact must be non-null because both are dereferenced. An order with no key in the map is
     * uploaded without an invs list.
     */
    public static List<UploadInvSo> buildUploadSaleOrders(List<InvSo> invSos,
            Map<String, List<InvEntrySo>> invEntrySoMap) {
        if (invSos == null) {
            return new ArrayList<UploadInvSo>();
        }
        List<UploadInvSo> mList = new ArrayList<UploadInvSo>();
        // Bill dates are sent date only, in the same GMT+8 zone that parseSaleOrders reads them
        // in.
        SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
        formatYMD.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        for (InvSo invSo : invSos) {
            // 转成UploadInvSo
            UploadInvSo uInvSo = new UploadInvSo();
            // 设置临时id
            uInvSo.setTempId(invSo.getId());
            // 设置云端id
            uInvSo.setOnlineId(invSo.getFid() == null ? 0L : invSo.getFid().longValue());
            // 设置客户名称
            uInvSo.setCustomerName(invSo.getContack().getName()); // 设置联系人
            // Sends the contact's cloud id, so a contact never synced goes up with whatever fid it
            // holds locally.
            uInvSo.setCustomerId(invSo.getContack().getFid()); // 设置联系人id
            // 设置备注
            uInvSo.setRemark(invSo.getDescription());
            // 设置订单总金额
            uInvSo.setTotalAmount((invSo.getTransType() == 150601L) ? invSo.getAmount().toPlainString() : invSo
                    .getAmount().abs().toPlainString());
            // Starts at "0" and grows inside the line loop: lines with quantities 2, 1.5 and null
            // give "3.5". The total amount above keeps its sign only for trans type 150601 and is
            // made absolute for any other type.
            uInvSo.setTotalQty("0");
            // 设置交易类型
            uInvSo.setTransType(invSo.getTransType());
            // State rules: data type 0 sends 0. Otherwise local state 0 sends 3 when isCheck is 1
            // and 4 when it is not, and any other local state is sent unchanged.
            if (invSo.getDataType() == 0) {
                uInvSo.setState(0);
            } else if (invSo.getState() == 0) {
                if (invSo.getIsCheck() == 1) {
                    uInvSo.setState(3);
                } else {
                    uInvSo.setState(4);
                }
            } else {
                // 沿用单据状态
                uInvSo.setState(invSo.getState());
            }
            // Overrides the result above whenever local state is 5: an order with isClose 0 goes
            // up as 6, and any other isClose gives 5. An order with data type 0 and state 5
            // therefore ends at 6 or 5, not 0.
            if (invSo.getState() == 5) {
                uInvSo.setState(invSo.getIsClose() == 0 ? 6 : 5);
            }
            // 设置制单时间
            uInvSo.setCreateDate(invSo.getCreateDate() == null ? null : formatYMD.format(invSo.getCreateDate()));
            // 设置业务员
            if (invSo.getEmpId() == null || invSo.getEmpId().compareTo(0L) < 0) {
                // A missing or negative local employee id is sent as -1.
                uInvSo.setEmpId(-1L);
            } else {
                Long fid = ((StaffService) BizFactory.getDao(BizFactory.BizType.STAFF)).getFidById(invSo
                        .getEmpId());
                // A local employee with no cloud id is also sent as -1, so the server gets the
                // same value for both cases.
                if (fid == null) {
                    fid = -1L;
                }
                uInvSo.setEmpId(fid);
            }
            // The key is the decimal text of the local id, so an order with id 1700000000000 reads
            // key "1700000000000".
            List<InvEntrySo> entryList = invEntrySoMap.get(String.valueOf(invSo.getId()));
            // 设置订单详情
            if (entryList != null) {
                List<UploadSaleOrderInventory> inventoryList = new ArrayList<UploadSaleOrderInventory>();
                // InvEntrySo to UploadSaleOrderInventory
                for (InvEntrySo entry : entryList) {
                    UploadSaleOrderInventory uInventory = new UploadSaleOrderInventory();
                    // Entry ids are always sent as 0.
                    uInventory.setEntryId(0L); // 设置fid
                    // 设置商品id
                    uInventory.setInventoryId(BizFactory.getDao(BizFactory.BizType.INVENTORY).getFidById(
                            entry.getInvtryId()));
                    // 设置仓库id
                    uInventory.setStoreId(entry.getStoreId() == null ? null : BizFactory.getCommonDao(
                            BizFactory.BizType.LOCATION).getFidById(entry.getStoreId().longValue()));
                    // 设置规格
                    uInventory.setSkuId(entry.getSkuId() == null ? 0L : entry.getSkuId().longValue());
                    // A null quantity is sent as "0" and adds nothing to the order's total
                    // quantity.
                    uInventory.setNum(entry.getQty() == null ? "0" : entry.getQty().toPlainString()); // 设置数量
                    // 设置总数量
                    uInvSo.setTotalQty(
                            DecimalUtils.parseDecimal(uInvSo.getTotalQty())
                                    .add(entry.getQty() == null ? BigDecimal.ZERO : entry.getQty()).toPlainString());
                    // 设置单价
                    uInventory.setPrice(entry.getPrice() == null ? "0" : entry.getPrice().toPlainString());
                    // 设置优惠额
                    uInventory.setDisAmount(entry.getDisAmount() == null ? "0" : entry.getDisAmount().toPlainString());
                    // 设置折扣率
                    uInventory.setDisRate(entry.getDisRate() == null ? "0" : entry.getDisRate().toPlainString());
                    // 设置计量单位id
                    if (entry.getUnit() != null && entry.getUnit().getCloudUnitId() != null) {
                        // Sends the unit's cloud id; a line with no unit, or a unit without a
                        // cloud id, sends 0.
                        uInventory.setUnitId(entry.getUnit().getCloudUnitId());
                    } else {
                        uInventory.setUnitId(0L);
                    }
                    // 设置基本售价
                    uInventory.setSalePrice(entry.getSalePrice() == null ? "0" : entry.getSalePrice().toPlainString());
                    // 设置备注
                    uInventory.setDesc(StringUtil.nullToEmpty(entry.getDesc()));

                    /** 以下为增值税相关字段 ***/
                    // 设置税率
                    uInventory.setTaxRate(entry.getTaxRate() == null ? "0" : entry.getTaxRate().toPlainString());
                    // 设置税额
                    uInventory.setTax(entry.getTax() == null ? "0" : entry.getTax().toPlainString());
                    // 设置含税单价
                    uInventory.setTaxPrice(entry.getTaxPrice() == null ? "0" : entry.getTaxPrice().toPlainString());
                    // 设置含税金额
                    uInventory.setTaxAmount(entry.getTaxAmount() == null ? "0" : entry.getTaxAmount().toPlainString());

                    inventoryList.add(uInventory);

                }
                // 设置商品list
                uInvSo.setInvs(inventoryList);
            }

            // Each order is added even when it has no lines in the map.
            mList.add(uInvSo);

        }

        return mList;
    }

    /**
     * 包装 并发成功的数据
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject jResult) throws JSONException {
        // A null reply gives null, but a reply without successList gives an empty list, so callers
        // must handle both.
        if (jResult == null) {
            return null;
        }
        JSONArray successList = jResult.optJSONArray("successList");
        if (successList == null) {
            return new ArrayList<SuccessResult>();
        }

        // Results share one timestamp pattern with milliseconds, matching the download format.
        SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        formatYMDHMS.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        Date lastModifyFromService = null;
        try {
            // A lastModifyTime that cannot be parsed is only logged and is then treated as if it
            // were absent.
            lastModifyFromService = TextUtils.isEmpty(StringUtil.nullToEmpty(jResult.optString("lastModifyTime")))
                    ? null : formatYMDHMS.parse(jResult.optString("lastModifyTime"));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        Calendar lastModifyCalender = Calendar.getInstance();
        // When the server sent no lastModifyTime, the calendar starts at now, but no result reads
        // it, since the fallbacks below give null in that case.
        lastModifyCalender.setTime(lastModifyFromService == null ? new Date() : lastModifyFromService);

        List<SuccessResult> returnList = new ArrayList<SuccessResult>();
        for (int i = 0; i < successList.length(); i++) {
            SuccessResult sResult = new SuccessResult();
            JSONObject jsResult = successList.getJSONObject(i);
            // tempId is required: getLong throws JSONException, which leaves the method and drops
            // every result.
            sResult.setTempId(jsResult.getLong("tempId")); // 设置临时id

            sResult.setOnlineId(jsResult.optLong("onlineId")); // 云端id

            sResult.setFdbId(YSApplication.getServiceId());

            sResult.setBillNo(jsResult.optString("billNo")); // 设置单据编号

            sResult.setState(jsResult.optInt("state")); // 设置状态
            sResult.setUserName(jsResult.optString("userName", ""));// 单据负责人
            try {
                // An empty createTime gives the epoch; one that cannot be parsed is only logged
                // and leaves the create time unset.
                sResult.setCreateTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsResult.optString("createTime")))
                        ? new Date(0L) : formatYMDHMS.parse(jsResult.optString("createTime")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // modifyTime 为空或无法解析时，依次取服务端最后修改时间递减一秒
            try {
                // With server time 10:00:00.000, the first three results without a modifyTime get
                // 10:00:00, 09:59:59 and 09:59:58.
                sResult.setLastModifyTime(TextUtils.isEmpty(StringUtil.nullToEmpty(jsResult.optString("modifyTime")))
                        ? (lastModifyFromService == null) ? null : lastModifyCalender.getTime()
                        : formatYMDHMS.parse(jsResult.optString("modifyTime")));
            } catch (ParseException e) {
                e.printStackTrace();
                sResult.setLastModifyTime((lastModifyFromService == null) ? null : lastModifyCalender.getTime());
            }
            // The calendar moves back one second for every result, even those that had their own
            // modifyTime, so a fallback time depends on the result's position in the list, not on
            // how many fallbacks came before it.
            if (lastModifyFromService != null) {
                lastModifyCalender.add(Calendar.SECOND, -1);
            }
            returnList.add(sResult);
        }
        return returnList;
    }

    /**
     * 销售单-关联订单-数据转换
     * 
     * @throws YSException 订单明细与当前明细不一致时
     */
    public static void applySourceOrderData(List<InventrySa> inventries, JSONObject response, Long orderId,
            String orderNo) throws YSException {
        // A null reply or a null line list leaves everything unchanged and raises no error.
        if (response == null || inventries == null) {
            return;
        }
        try {
            // A reply without "data" also returns early, before any bill line is touched.
            JSONArray orderObjs = response.optJSONArray("data");
            if (orderObjs == null) {
                return;
            }
            // Copies the order lines into a list they can be removed from, so each order line
            // matches at most one bill line.
            List<JSONObject> entrys = new ArrayList<JSONObject>(orderObjs.length());
            for (int i = 0; i < orderObjs.length(); i++) {
                entrys.add(orderObjs.getJSONObject(i));
            }

            // 找出原单和现单的变动情况
            int oa2oaSize = inventries.size();
            // Counts bill lines that found a matching order line; oa2oaSize keeps the bill's line
            // count from before any removals.
            int ob2obzSize = 0;
            Iterator<InventrySa> ita = inventries.iterator();
            // For each bill line, takes the first remaining order line with the same product fid.
            // A match updates the bill line and moves on to the next; a bill line with no match is
            // removed from the caller's list.
            all: while (ita.hasNext()) {
                InventrySa entryA = ita.next();

                b: for (int j = 0; j < entrys.size(); j++) {
                    JSONObject entryB = entrys.get(j);
                    long invid = entryB.optLong("invId");
                    // 找出是商品一致
                    if (entryA.getProduct().getFid() != invid) {
                        continue b;
                    }
                    // 找出数量发生变化的
                    BigDecimal qtyA = entryA.getQty();
                    // The order line's qty must be numeric text; a missing qty gives "" and new
                    // BigDecimal rejects it.
                    BigDecimal qtyB = new BigDecimal(entryB.optString("qty"));
                    // Amounts are recomputed only when the bill's quantity is larger than the
                    // order's. Otherwise the quantity below is still replaced, and amount,
                    // discount and tax stay as they were.
                    if (qtyA != null && qtyB != null && (qtyA.compareTo(qtyB) > 0)) {
                        // 数量变化了之后， 需要重新计算
                        // 表体金额
                        BigDecimal amount = entryA.getPrice().multiply(qtyB)
                                .multiply(AppConstants.HUNDRED.subtract(entryA.getDisRate()))
                                .divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP);
                        // Taking HUNDRED as 100: price 10, order qty 3 and discount rate 20 give
                        // 10 × 3 × 80 / 100 = 24.00, rounded half up to two places.
                        entryA.setAmount(amount);
                        // 表体优惠额
                        BigDecimal disAmount = entryA.getPrice().multiply(qtyB).multiply(entryA.getDisRate())
                                .divide(AppConstants.HUNDRED, 2, RoundingMode.HALF_UP);
                        // With the same numbers, the discount is 10 × 3 × 20 / 100 = 6.00, so
                        // amount plus discount equals price times quantity.
                        entryA.setDisAmount(disAmount);
                        // 表体增值税额
                        BigDecimal tax = amount.multiply(entryA.getTaxRate()).divide(AppConstants.HUNDRED, 2,
                                RoundingMode.HALF_UP);
                        // Tax is taken from the new discounted amount: 24.00 at a tax rate of 13
                        // gives 3.12.
                        entryA.setTax(tax);

                    }
                    // Bill lines always take the order's quantity, so a bill can never ask for
                    // more than the order holds.
                    entryA.setQty(qtyB);

                    // Links the bill line to the order and its line, so the bill can later be
                    // traced back to its source order.
                    entryA.setSrcOrderEntryId(entryB.optLong("entryId"));
                    entryA.setSrcOrderId(orderId);
                    entryA.setSrcOrderNo(orderNo);

                    ob2obzSize++;
                    // Removing at j is safe because the outer loop moves on right away, so the
                    // inner index is not used again after the removal.
                    entrys.remove(j);
                    continue all;
                }
                // 订单中已无此商品，移除
                ita.remove();
            }

            // Throws when any order line stayed unmatched. An order with 3 lines and a bill with 2
            // matched lines gives 2 ≠ 3 and throws. A bill with 3 lines against 2 matched order
            // lines passes after dropping its extra line, and lines removed before a throw stay
            // removed.
            if (ob2obzSize > oa2oaSize || (ob2obzSize != orderObjs.length()) || oa2oaSize < orderObjs.length()) {
                throw new YSException("检测有新数据，请先同步订单数据");
            }
        } catch (JSONException e) {
            // JSON errors are only logged, leaving the bill lines partly updated and raising no
            // error to the caller.
            e.printStackTrace();
        }
    }
}
