/*
 * Turns stock-check JSON responses into model objects and builds the upload payloads sent back to
 * the server, keeping quantities as BigDecimal throughout. parseCheckItems reads the "rows" list
 * into PDCheckItem objects whose qtyChange starts equal to qty, so the edited quantity can later
 * be compared with the original. buildUploadGenerator sends every item with its signed difference.
 * The generator response parsed by parseGeneratorItems yields a map keyed by transType, which
 * buildUploadItems uses to pick one record and attach only the items whose quantity changed.
 * parseResultCounts reads the success and fail lists of an upload response.
 */
package com.dornemex.youshang.android.scm.business.inventory.pdcheck;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.inventory.invoi.UploadInvoiInvs;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDCheckItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDGeneratorItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.PDGeneratorItem.GeneratorItem;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadGeneratorPD;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;

import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdCheckParser {

    @SuppressWarnings("unused")
    private final static String TAG = PdCheckParser.class.getSimpleName();


    /**
     * Returns the list inside a SoftReference, so the caller must keep a strong reference while
     * using it, or the garbage collector may clear it under memory pressure. A null or empty
     * object gives an empty list. A missing "rows" array throws JSONException, while missing row
     * fields fall back to "" or 0.
     */
    public static SoftReference<List<PDCheckItem>> parseCheckItems(JSONObject jo) throws JSONException {

        if (jo == null || jo.length() == 0) {
            return new SoftReference<List<PDCheckItem>>(new ArrayList<PDCheckItem>());
        }

        List<PDCheckItem> itemList = new ArrayList<PDCheckItem>();
        JSONArray jsonArray = jo.getJSONArray("rows");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jb = jsonArray.getJSONObject(i);
            PDCheckItem obj = new PDCheckItem();
            obj.setAssistName(jb.optString("assistName", ""));
            obj.setInvSpec(jb.optString("invSpec", ""));
            obj.setLocationId(jb.optLong("locationId", 0));
            obj.setSkuName(jb.optString("skuName", ""));
            obj.setInvName(jb.optString("invName", ""));
            // qty arrives as a string and goes straight into BigDecimal to keep exact decimals. A
            // missing value becomes "0", but a non-numeric string throws NumberFormatException.
            obj.setQty(new BigDecimal(jb.optString("qty", "0")));
            obj.setLocationName(jb.optString("locationName", ""));
            obj.setAssistId(jb.optString("assistId", ""));
            obj.setUnitName(jb.optString("unitName", ""));
            obj.setSkuId(jb.optString("skuId", ""));
            obj.setInvId(jb.optLong("invId", 0));
            obj.setInvNumber(jb.optString("invNumber", ""));
            obj.setUnitId(jb.optLong("unitId", 0));
            // Starting qtyChange equal to qty means an item the user never edits compares as
            // unchanged, and buildUploadItems then skips it.
            obj.setQtyChange(obj.getQty());
            obj.setIsSerNum(jb.optInt("isSerNum", 0));
            itemList.add(obj);
        }
        return new SoftReference<List<PDCheckItem>>(itemList);
    }


    /**
     * 生成盘点上传数据
     *
     * @param pdCheckItems
     * @param generatorItems 为生成盘点返回的数据
     */
    public static List<UploadPDCheckItem> buildUploadItems(int transType, Calendar calendar, List<PDCheckItem> pdCheckItems,
                                                           HashMap<Integer, PDGeneratorItem> generatorItems) {
        // A null item list or map, or a map with no entry for transType, all give an empty list.
        // Otherwise the result holds exactly one upload record.
        if (pdCheckItems == null || generatorItems == null) {
            return new ArrayList<UploadPDCheckItem>();
        }

        // The map key is transType, matching how parseGeneratorItems fills the map from each
        // successList entry.
        PDGeneratorItem generatorPd = generatorItems.get(transType);

        if (generatorPd != null) {
            List<UploadPDCheckItem> uploadPdCheckItems = new ArrayList<UploadPDCheckItem>();
            UploadPDCheckItem upi = new UploadPDCheckItem();
            // The temporary id is the current time in milliseconds, so two records built in the
            // same millisecond share an id.
            upi.setTempId(System.currentTimeMillis());
            upi.setState(0);
            upi.setDate(DateUtils.formatDate(calendar.getTime()));
            upi.setOnlineId(0L);
            upi.setCustomerId(0L);
            upi.setCustomerName(null);
            upi.setTransType(transType);
            upi.setDescription(null);
            upi.setOrderId(generatorPd.getOrderId());
            // The generator's total amount is carried over only for transType 150701. Every other
            // type, and a null total, upload zero.
            if (generatorPd != null && generatorPd.getTotalAmount() != null && transType == 150701) {
                upi.setTotalAmount(generatorPd.getTotalAmount());
            } else {
                upi.setTotalAmount(BigDecimal.ZERO);
            }
            List<UploadInvoiInvs> invs = new ArrayList<UploadInvoiInvs>();
            for (int j = 0; j < pdCheckItems.size(); j++) {
                UploadInvoiInvs ui = new UploadInvoiInvs();
                ui.setInvId(pdCheckItems.get(j).getInvId());
                ui.setInvName(pdCheckItems.get(j).getInvName());
                ui.setSkuId(pdCheckItems.get(j).getSkuId());
                ui.setUnitId(pdCheckItems.get(j).getUnitId());
                ui.setLocationId(pdCheckItems.get(j).getLocationId());
                ui.setLocationName(pdCheckItems.get(j).getLocationName());
                ui.setDescription(null);

                // 只上传数量有变化的商品, 数量取两者之差
                int compare = pdCheckItems.get(j).getQtyChange().compareTo(pdCheckItems.get(j).getQty());
                // BigDecimal.compareTo ignores scale, so 5.0 and 5.00 count as equal and the item
                // is skipped. The uploaded qty is the larger value minus the smaller, so it is
                // never negative. For example, qty 10 and qtyChange 7 give compare -1 and an
                // uploaded qty of 3.
                if (compare == 1) {
                    ui.setQty(DecimalUtils.subtract2(pdCheckItems.get(j).getQtyChange(), pdCheckItems.get(j).getQty()));
                } else if (compare == -1) {
                    ui.setQty(DecimalUtils.subtract2(pdCheckItems.get(j).getQty(), pdCheckItems.get(j).getQtyChange()));
                } else {
                    continue;
                }
                // For 150701, amount and price come from the generator entry with the same invId.
                // If several entries match, the last one wins. If none match, amount and price are
                // not set in this branch.
                if (generatorPd != null && transType == 150701) {
                    for (int k = 0; k < generatorPd.getEntries().size(); k++) {
                        if (pdCheckItems.get(j).getInvId() == generatorPd.getEntries().get(k).getInvId()) {
                            ui.setAmount(generatorPd.getEntries().get(k).getAmount().toPlainString());
                            ui.setPrice(generatorPd.getEntries().get(k).getPrice().toPlainString());
                        }
                    }
                } else {
                    // Other transaction types get "0" for amount and price wherever the object
                    // holds none.
                    ui.setAmount(ui.getAmount() == null ? BigDecimal.ZERO.toPlainString() : ui.getAmount());
                    ui.setPrice(ui.getPrice() == null ? BigDecimal.ZERO.toPlainString() : ui.getPrice());
                }
                invs.add(ui);
            }
            upi.setInvs(invs);
            uploadPdCheckItems.add(upi);
            return uploadPdCheckItems;
        } else {
            return new ArrayList<UploadPDCheckItem>();
        }
    }

    /**
     * Null or empty input returns a zero-length array, so callers must check the length before
     * reading indexes 0 and 1. Otherwise the result is {successList length, failList length}. Both
     * arrays must be present, or JSONException is thrown.
     */
    public static int[] parseResultCounts(StringBuilder errMsgBuilder, JSONObject json) throws JSONException {
        if (json == null || json.length() == 0) {
            return new int[]{};
        }

        JSONArray succeedJarray = json.getJSONArray("successList");
        JSONArray failedJarray = json.getJSONArray("failList");
        for (int i = 0; i < failedJarray.length(); i++) {
            JSONObject jo = failedJarray.getJSONObject(i);
            // optString without a default yields "" for a missing reason. Non-empty reasons are
            // appended with no separator, so several failures run together in errMsgBuilder.
            String errStr = jo.optString("reason");
            if (!StringUtil.isNullString(errStr)) {
                errMsgBuilder.append(errStr);
            }
        }
        return new int[]{succeedJarray.length(), failedJarray.length()};
    }


    /**
     * A null list returns an UploadGeneratorPD with neither date nor entries set. Otherwise each
     * item becomes one entry, including unchanged ones. Here change is the signed qtyChange minus
     * qty: qty 10 and qtyChange 7 give change -3 and checkInventory 7.
     */
    public static UploadGeneratorPD buildUploadGenerator(String date, List<PDCheckItem> pdCheckItemList) {
        if (pdCheckItemList == null) {
            return new UploadGeneratorPD();
        }
        UploadGeneratorPD mUploadGeneratorPD = new UploadGeneratorPD();
        mUploadGeneratorPD.setDate(StringUtil.nullToEmpty(date));
        List<UploadGeneratorPD.UploadGenerator> mUploadGenerators = new ArrayList<UploadGeneratorPD.UploadGenerator>();
        for (int j = 0; j < pdCheckItemList.size(); j++) {
            // UploadGenerator is an inner class, so each instance is created through the outer
            // UploadGeneratorPD object.
            UploadGeneratorPD.UploadGenerator mUploadGenerator = mUploadGeneratorPD.new UploadGenerator();
            mUploadGenerator.setInvId(pdCheckItemList.get(j).getInvId());
            mUploadGenerator.setInvName(pdCheckItemList.get(j).getInvName());
            mUploadGenerator.setSkuId(StringUtil.emptyIfNull(pdCheckItemList.get(j).getSkuId()));
            mUploadGenerator.setSkuName(StringUtil.emptyIfNull(pdCheckItemList.get(j).getSkuName()));
            mUploadGenerator.setLocationId(pdCheckItemList.get(j).getLocationId());
            mUploadGenerator.setLocationName(pdCheckItemList.get(j).getLocationName());
            // A null unitId becomes ""; any other value becomes its decimal string.
            mUploadGenerator.setUnitId(String.valueOf(pdCheckItemList.get(j).getUnitId() == null ? "" : pdCheckItemList.get(j).getUnitId()));
            mUploadGenerator.setQty(pdCheckItemList.get(j).getQty());
            mUploadGenerator.setChange(DecimalUtils.subtract2(pdCheckItemList.get(j).getQtyChange(), pdCheckItemList.get(j).getQty()));
            mUploadGenerator.setCheckInventory(pdCheckItemList.get(j).getQtyChange());
            mUploadGenerators.add(mUploadGenerator);
        }
        mUploadGeneratorPD.setEntries(mUploadGenerators);
        return mUploadGeneratorPD;
    }

    /**
     * Unlike the other parsers, null or empty input returns null rather than an empty collection.
     * Each successList entry is stored under its transType, so a later entry with the same
     * transType replaces an earlier one. JSON structure errors, such as a missing "entries" array,
     * are rethrown as YSException.
     */
    public static HashMap<Integer, PDGeneratorItem> parseGeneratorItems(JSONObject json) throws YSException {
        if (json == null || json.length() == 0) {
            return null;
        }
        HashMap<Integer, PDGeneratorItem> items = null;
        try {
            JSONArray succeedJarray = json.getJSONArray("successList");
            // The map's initial capacity is sized to the number of successList entries.
            items = new HashMap<Integer, PDGeneratorItem>(succeedJarray.length());
            for (int i = 0; i < succeedJarray.length(); i++) {
                JSONObject jo = succeedJarray.getJSONObject(i);
                String infoStr = jo.optString("billType", "");
                PDGeneratorItem generatorItem = new PDGeneratorItem();
                generatorItem.setOrderId(jo.optLong("orderId", 0));
                generatorItem.setId(jo.optLong("id", 0));
                generatorItem.setBillType(infoStr);
                generatorItem.setTransType(jo.optInt("transType", 0));
                generatorItem.setDescription(jo.optString("description", ""));
                generatorItem.setBuId(jo.optLong("buId", 0));
                generatorItem.setBillNo(jo.optString("billNo", ""));
                // totalAmount is parsed from its string form. This is the value buildUploadItems
                // copies for transType 150701.
                generatorItem.setTotalAmount(new BigDecimal(jo.optString("totalAmount", "0")));
                generatorItem.setUserName(jo.optString("userName", ""));
                generatorItem.setTotalQty(new BigDecimal(jo.optString("totalQty", "0")));
                generatorItem.setDate(jo.optString("date", ""));
                List<GeneratorItem> entries = new ArrayList<PDGeneratorItem.GeneratorItem>();
                JSONArray entriesarray = jo.getJSONArray("entries");
                for (int j = 0; j < entriesarray.length(); j++) {
                    JSONObject jobj = entriesarray.getJSONObject(j);
                    GeneratorItem genItem = generatorItem.new GeneratorItem();
                    genItem.setInvSpec(jobj.optString("invSpec", ""));
                    genItem.setGoods(jobj.optString("goods", ""));
                    genItem.setLocationId(jobj.optLong("locationId", 0));
                    genItem.setIsSerNum(jobj.optInt("isSerNum", 0));
                    genItem.setSkuName(jobj.optString("skuName", ""));
                    genItem.setInvName(jobj.optString("invName", ""));
                    genItem.setQty(new BigDecimal(jobj.optString("qty", "0")));
                    genItem.setLocationName(jobj.optString("locationName", ""));
                    genItem.setAmount(new BigDecimal(jobj.optString("amount", "0")));
                    genItem.setPrice(new BigDecimal(jobj.optString("price", "0")));
                    genItem.setMainUnit(jobj.optString("mainUnit"));
                    genItem.setDescription(jobj.optString("description", ""));
                    genItem.setSkuId(jobj.optLong("skuId", 0));
                    // optLong with no default returns 0 for a missing invId. Such an entry can
                    // match only items whose invId is also 0 when buildUploadItems looks up
                    // prices.
                    genItem.setInvId(jobj.optLong("invId"));
                    genItem.setInvNumber(jobj.optString("invNumber", ""));
                    genItem.setUnitId(jobj.optLong("unitId", 0));
                    entries.add(genItem);
                }
                generatorItem.setEntries(entries);
                items.put(generatorItem.getTransType(), generatorItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new YSException(e.getCause());
        }

        return items;
    }


}
