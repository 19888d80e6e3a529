/*
 * Converts product data between the local Inventory model and the JSON exchanged with the cloud
 * service, in both directions. toUploadInventories goes outbound: it flattens each product, with
 * its warehouse stock, unit prices and SKUs, into an UploadInventory and swaps local ids for cloud
 * ids where a lookup exists. The parse methods go inbound: they read response JSON and resolve
 * cloud ids (unit, category, location) to local records through DAOs obtained from BizFactory.
 * Every method is static and keeps no state between calls; each call that parses timestamps builds
 * its own formatter pinned to the fixed GMT+8 offset.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.sdk.common.util.SearchCodeUtil;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.assist.AssistManager;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.sku.InvSkuService;
import com.dornemex.youshang.android.scm.business.location.LocationInventoryDao;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.InventoryPrice;
import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.inventory.upload.InventoryLocation;
import com.dornemex.youshang.android.scm.model.inventory.upload.UploadInventory;
import com.dornemex.youshang.android.scm.model.inventory.upload.UploadSku;
import com.dornemex.youshang.android.scm.model.location.LocationInventory;
import com.dornemex.youshang.android.scm.model.sku.InvSku;
import com.dornemex.youshang.android.scm.ui.inventory.price.PriceCalculator;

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

/**
 * Stateless holder for the conversion routines; callers use the static methods directly.
 */
public class InventoryConverter {

    private static final String simpleClassName = InventoryConverter.class.getSimpleName();

    /**
     * 本地商品项目转化为上传的商品项目
     */
    public static List<UploadInventory> toUploadInventories(List<Inventory> inventories) {

        // Both branches build a new list, so callers always get a non-null, modifiable list, empty
        // when the input is null.
        List<UploadInventory> uploadInvs;

        if (inventories == null) {
            uploadInvs = new ArrayList<UploadInventory>();
        } else {
            uploadInvs = new ArrayList<UploadInventory>();

            // The two services are fetched once per call and shared by every product in the loop:
            // one maps category ids to cloud ids, the other loads SKUs that are not already in
            // memory.
            AssistManager assistManager = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);
            InvSkuService invSkuService = (InvSkuService) BizFactory.getDao(BizFactory.BizType.INVSKU);

            for (Inventory inv : inventories) {
                UploadInventory uploadInv = new UploadInventory();

                uploadInv.setBarcode(inv.getBarCode());
                uploadInv.setLowqty(inv.getLowQty());
                uploadInv.setHighqty(inv.getHighQty());
                // toPlainString keeps the server from getting exponent notation; a value such as
                // 1E+3 is sent as 1000.
                uploadInv.setLowSalePrice(inv.getTradePrice().toPlainString());
                uploadInv.setName(inv.getName());
                // A product without its own code falls back to its local id as text, so a product
                // with id 57 and an empty number is sent with number "57".
                uploadInv.setNumber(TextUtils.isEmpty(inv.getNumber()) ? String.valueOf(inv.getId()) : inv.getNumber());
                // An online id of 0 stands for a product the server has not seen yet; the local id
                // goes along as tempId so the reply can be matched back.
                uploadInv.setOnlineId(inv.getFid() == null ? Long.valueOf(0L) : inv.getFid());
                uploadInv.setPrice(inv.getRetailPrice().toPlainString());
                uploadInv.setPurPrice(inv.getPurPrice().toPlainString());
                uploadInv.setRemark(inv.getRemark());
                uploadInv.setSpecification(inv.getSpec());
                uploadInv.setState(inv.getState());
                uploadInv.setTempId(inv.getId());
                // Missing VIP price and discount rates are sent as zero rather than left out.
                uploadInv.setVipPrice(inv.getVipPrice() == null ? BigDecimal.ZERO.toPlainString() : inv.getVipPrice().toPlainString());
                uploadInv.setDisRate1(inv.getDisRate1() == null ? BigDecimal.ZERO : inv.getDisRate1());
                uploadInv.setDisRate2(inv.getDisRate2() == null ? BigDecimal.ZERO : inv.getDisRate2());
                uploadInv.setSaleUnitId(inv.getSaleUnitId());
                uploadInv.setPurUnitId(inv.getPurUnitId());
                // The category is stored locally by its local assist id, so it is translated to
                // the cloud fid before upload; no category is sent as 0.
                uploadInv.setCategoryId(inv.getCategoryId() == null ? Long.valueOf(0L) : assistManager.getFidById(inv.getCategoryId().longValue()));
                // A null or "0" SKU class id is sent as an empty string, so both mean no SKU class
                // to the server.
                uploadInv.setSkuClassAssistId(inv.getSkuClassAssistId() != null && !"0".equals(inv.getSkuClassAssistId()) ? inv.getSkuClassAssistId() : "");

                //单位
                if (inv.getRealUnit() != null) {
                    uploadInv.setUnitId(inv.getRealUnit().getCloudUnitId());
                } else {
                    // Without a resolved unit the cloud unit id is sent as 0.
                    uploadInv.setUnitId(0l);
                }

                //仓库库存
                LocationInventory[] locationInventories = inv.getLocationArray();
                List<InventoryLocation> inventoryLocations;
                if (locationInventories != null) {
                    inventoryLocations = new ArrayList<InventoryLocation>();
                    for (LocationInventory tempItem : locationInventories) {
                        // Only warehouse rows that have both an initial quantity and an initial
                        // cost are uploaded; a row missing either one is dropped silently.
                        if (tempItem.getInitQty() != null && tempItem.getInitCost() != null) {
                            InventoryLocation item = new InventoryLocation();
                            item.setTempId(tempItem.getId());
                            // As with the product, an online id of 0 marks a warehouse row that is
                            // new to the server.
                            item.setOnlineId(tempItem.getOnlineId() == null ? Long.valueOf(0L) : tempItem.getOnlineId());
                            item.setLocationId(tempItem.getLocation() != null && tempItem.getLocation().getLocationid() != null ? tempItem
                                    .getLocation().getLocationid() : Long.valueOf(0L));
                            item.setInitQty(tempItem.getInitQty());
                            item.setInitCost(tempItem.getInitCost());
                            // The initial amount is computed here rather than read from the row:
                            // cost 2.5 times quantity 4 gives 10.0.
                            item.setInitAmount(item.getInitCost().multiply(item.getInitQty()));
                            // A row without a SKU is sent with skuId 0.
                            item.setSkuId(tempItem.getSkuId() == null ? 0L : tempItem.getSkuId().longValue());
                            inventoryLocations.add(item);
                        }
                    }
                } else {// 如果所属仓库为空
                    inventoryLocations = new ArrayList<InventoryLocation>();
                }
                uploadInv.setLocations(inventoryLocations);

                //价格
                List<InventoryPrice> prices = inv.getPriceList();
                // This list, built from the local price model, has the same simple name as the
                // local type, which is why the upload type is written out in full.
                List<com.dornemex.youshang.android.scm.model.inventory.upload.InventoryPrice> uploadInventoryPrices = null;
                Long unitTypeId = null;
                if (prices != null) {
                    uploadInventoryPrices = new ArrayList<com.dornemex.youshang.android.scm.model.inventory.upload.InventoryPrice>();
                    for (InventoryPrice price : prices) {
                        com.dornemex.youshang.android.scm.model.inventory.upload.InventoryPrice uploadInventoryPrice = new com.dornemex.youshang.android.scm.model.inventory.upload.InventoryPrice();
                        // Unlike the fields above, these use toString, so very large or very small
                        // values may come out in exponent form.
                        uploadInventoryPrice.setPurPrice(price.getPurPrice().toString());
                        uploadInventoryPrice.setRetallPrice(price.getRetallPrice().toString());
                        uploadInventoryPrice.setSalePrice(price.getSalePrice().toString());
                        uploadInventoryPrice.setSalePrice1(price.getVipPrice().toString());
                        uploadInventoryPrice.setSalePrice2(price.getDisPrice1().toString());
                        uploadInventoryPrice.setSalePrice3(price.getDisPrice2().toString());
                        uploadInventoryPrice.setUnitId(price.getUnit().getCloudUnitId());
                        uploadInventoryPrice.setUnitTypeId(price.getUnitType().getCloudUnitTypeId());
                        // Each price overwrites unitTypeId, so the product's unit type is taken
                        // from the last price in the list; with no prices it stays null and is
                        // sent as 0.
                        unitTypeId = uploadInventoryPrice.getUnitTypeId();
                        uploadInventoryPrices.add(uploadInventoryPrice);
                    }
                } else {
                    uploadInventoryPrices = new ArrayList<com.dornemex.youshang.android.scm.model.inventory.upload.InventoryPrice>();
                }
                uploadInv.setPrices(uploadInventoryPrices);
                uploadInv.setUnitTypeId(unitTypeId == null ? 0L : unitTypeId.longValue());

                // A YSException raised anywhere in this block is logged and turns into a null SKU
                // list for this product only, so one failed lookup does not abort the whole batch.
                try {
                    if (PriceCalculator.hasSkuClass(inv)) {
                        List<InvSku> invSkus = null;
                        // SKUs already attached to the product are used as they are; only an empty
                        // or null list triggers a database lookup by local product id.
                        if (inv.getSkuList() == null || inv.getSkuList().size() == 0) {
                            invSkus = invSkuService.findByInvId(inv.getId().longValue());
                        } else {
                            invSkus = inv.getSkuList();
                        }

                        if (invSkus != null && invSkus.size() != 0) {
                            List<UploadSku> uploadSkus = new ArrayList<UploadSku>();
                            for (InvSku invSku : invSkus) {
                                UploadSku uploadSku = new UploadSku();
                                // Null text and prices become empty strings, so each SKU field is
                                // sent as a string and never as null.
                                uploadSku.setSkuAssistId(StringUtil.nullToEmpty(invSku.getSkuAssistId()));
                                uploadSku.setSkuBarcode(StringUtil.nullToEmpty(invSku.getBarcode()));
                                uploadSku.setSkuNumber(StringUtil.nullToEmpty(invSku.getNumber()));
                                uploadSku.setSkuRetailPrice(StringUtil.toPlainStringOrEmpty(invSku.getSkuRetailPrice()));
                                uploadSku.setSkuVipPrice(StringUtil.toPlainStringOrEmpty(invSku.getSkuVipPrice()));
                                uploadSku.setSkuSalePrice(StringUtil.toPlainStringOrEmpty(invSku.getSkuSalePrice()));
                                uploadSku.setSkuRatePrice1(StringUtil.toPlainStringOrEmpty(invSku.getSkuRatePrice1()));
                                uploadSku.setSkuRatePrice2(StringUtil.toPlainStringOrEmpty(invSku.getSkuRatePrice2()));
                                uploadSku.setSkuPurPrice(StringUtil.toPlainStringOrEmpty(invSku.getSkuPurPrice()));
                                uploadSkus.add(uploadSku);
                            }
                            uploadInv.setInvSkus(uploadSkus);
                        }
                    } else {
                        // Products without a SKU class explicitly send a null SKU list.
                        uploadInv.setInvSkus(null);
                    }
                } catch (YSException e) {
                    e.printStackTrace();
                    uploadInv.setInvSkus(null);
                }

                uploadInvs.add(uploadInv);
            }
        }
        return uploadInvs;
    }

    /**
     * 解析云端返回的Json为本地商品
     */
    public static SoftReference<List<Inventory>> parseInventories(
            JSONObject jsonObj) {

        // A null response gives null, whereas a response without a "list" array gives an empty
        // list, so callers must handle both.
        if (jsonObj == null)
            return null;

        SoftReference<List<Inventory>> inventoryRetList;
        JSONArray inventoryJsonArray = jsonObj.optJSONArray("list");
        if (inventoryJsonArray == null) {
            inventoryRetList = new SoftReference<List<Inventory>>(
                    new ArrayList<Inventory>());
        } else {

            List<Inventory> inventories = new ArrayList<Inventory>();
            // Both counters seed temporary local ids for records not yet stored: products get
            // startId plus their index, and SKUs get the pre-incremented SKU counter.
            long startId = System.currentTimeMillis();
            long skuStartId = System.currentTimeMillis();
            // The server's timestamps are parsed as GMT+8 with millisecond precision, independent
            // of the device time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

            AssistManager assistManager = (AssistManager) BizFactory.getDao(BizFactory.BizType.ASSIST);

            InventoryBusiness bizInventoryDao = (InventoryBusiness) BizFactory.getDao(BizFactory.BizType.INVENTORY);

            // Maps SKU id text to SKU name for the product being parsed; it is cleared for each
            // product and read later when its warehouse rows are named.
            Map<String, String> skuMap = new HashMap<String, String>();

            try {

                for (int i = 0; i < inventoryJsonArray.length(); i++) {
                    Inventory inventory = new Inventory();
                    JSONObject inventoryJson = inventoryJsonArray.getJSONObject(i);
                    inventory.setFdbId(YSApplication.getServiceId());
                    // getLong makes finvid mandatory; a product entry without it throws
                    // JSONException, which is rethrown below as YSException.
                    inventory.setFid(inventoryJson.getLong("finvid"));
                    Long idlong = bizInventoryDao.findIdByFid(inventory.getFid());
                    // A product already stored locally keeps its existing local id; otherwise it
                    // gets a temporary one, e.g. index 2 with startId 1000 gives id 1002.
                    inventory.setId((idlong != null && idlong.longValue() != -1L
                            ? idlong.longValue() : i + startId));
                    inventory.setNumber(inventoryJson.optString("FInvNO"));
                    inventory.setName(inventoryJson.optString("FName"));
                    inventory.setSpec(StringUtil.nullToEmpty(inventoryJson
                            .optString("FSpec")));
                    UnitDataManager unitDAO = (UnitDataManager) BizFactory
                            .getCommonDao(BizFactory.BizType.UNIT);
                    // The unit is resolved by its cloud id; if no local unit matches, the real
                    // unit is left null.
                    Unit unit = unitDAO.findFirstBy("cloudUnitId",
                            Long.valueOf(inventoryJson.optLong("FUnitId")));
                    inventory.setRealUnit(unit);
                    // Server state 1 becomes local state 0 and any other value, including a
                    // missing one, becomes 2.
                    inventory.setState((inventoryJson.optInt("state", 0) == 1 ? 0
                            : 2));
                    inventory.setRetailPrice(DecimalUtils.parseSafe(inventoryJson.optString(
                                    "price", "0"))
                    );
                    inventory.setBarCode(StringUtil.nullToEmpty(inventoryJson
                            .optString("barcode")));
                    inventory.setPurPrice(
                            DecimalUtils.parseSafe(inventoryJson.optString("purPrice", "0")));
                    // The VIP price and discount rates are only set when the text is numeric;
                    // otherwise the product's own default is left in place.
                    if (NumberUtils
                            .isNumber(inventoryJson.optString("vipPrice"))) {

                        inventory.setVipPrice(new BigDecimal(inventoryJson
                                .optString("vipPrice")));
                    }
                    if (NumberUtils
                            .isNumber(inventoryJson.optString("disRate1"))) {

                        inventory.setDisRate1(new BigDecimal(inventoryJson
                                .optString("disRate1")));
                    }
                    if (NumberUtils
                            .isNumber(inventoryJson.optString("disRate2"))) {

                        inventory.setDisRate2(new BigDecimal(inventoryJson
                                .optString("disRate2")));
                    }
                    if (NumberUtils.isNumber(inventoryJson.optString("lowqty",
                            "0"))) {

                        // The quantity limits default to "0" when absent, so a missing limit is
                        // parsed as zero rather than skipped.
                        inventory.setLowQty(DecimalUtils.parseOptional(inventoryJson.optString("lowqty", "0")));
                    }
                    if (NumberUtils.isNumber(inventoryJson.optString("highQty",
                            "0"))) {

                        inventory.setHighQty(DecimalUtils.parseOptional(inventoryJson.optString("highQty", "0")));
                    }
                    inventory.setTradePrice(DecimalUtils.parseSafe(inventoryJson.optString("lowSalePrice",
                            "0")));
                    inventory.setRemark(StringUtil.nullToEmpty(inventoryJson
                            .optString("remark")));
                    // Only the default location id is stored here; it is not resolved against the
                    // local location table.
                    inventory.setRealLocation(new Location());
                    inventory.getRealLocation().setLocationid(
                            inventoryJson.optLong("locationIdDefault"));
                    // A missing or badly formed modifyTime makes parse throw ParseException, which
                    // fails the whole response as a YSException.
                    inventory.setModifyRemoteTime(sdf.parse(inventoryJson.optString("modifyTime")));
                    // The local modify time is the moment of parsing, kept apart from the server's
                    // own modify time set just above.
                    inventory.setModifyTime(Calendar.getInstance().getTime());
                    inventory.setDataType(1);
                    // An empty or missing fqty counts as zero; any other non-numeric text makes
                    // the BigDecimal constructor throw NumberFormatException, which is not caught
                    // here.
                    inventory.setQty(new BigDecimal(TextUtils
                            .isEmpty(StringUtil.nullToEmpty(inventoryJson
                                    .optString("fqty"))) ? "0" : inventoryJson
                            .optString("fqty")));
                    inventory.setSearchCode(SearchCodeUtil.getSearchCode(inventory.getName()));
                    // The initial cost is seeded from the purchase price just parsed.
                    inventory.setInitCost(inventory.getPurPrice());// 设置初始成本价格

                    // 设置分类
                    String categoryId = inventoryJson.optString("categoryId");
                    // The cloud category id is mapped to the local assist record; when none is
                    // found, category id and name stay unset.
                    Assist assist = TextUtils.isEmpty(categoryId) ? null : assistManager.findByFid(Long.valueOf(categoryId));
                    if (assist != null) {
                        inventory.setCategoryId(assist.getId());
                        inventory.setAssistName(assist.getName());
                    }
                    inventory.setImgRemoteTime(inventoryJson.optLong("imgRemoteTime"));
                    inventory.setImgRemoteUrl(inventoryJson.optString("imgRemoteUrl"));
                    inventory.setSkuClassAssistId(inventoryJson.optString("skuClassAssistId"));
                    inventory.setSkuClassId(inventoryJson.optLong("skuClassId"));
                    inventory.setSkuClassName(inventoryJson.optString("skuClassName",""));
                    inventory.setIsDelete(inventoryJson.optInt("isDelete"));
                    inventory.setIsSerNum(inventoryJson.optInt("isSerNum"));
                    inventory.setIsWarranty(inventoryJson.optInt("isWarranty"));
                    inventory.setPurUnitId(inventoryJson.optLong("purUnitId",0L));
                    inventory.setSaleUnitId(inventoryJson.optLong("saleUnitId",0L));
                    inventory.setWeigh(inventoryJson.optInt("weigh",0));

                    //商品款号列表
                    JSONArray invSkuJsonArray = inventoryJson.optJSONArray("invSkus");
                    if (invSkuJsonArray != null) {
                        List<InvSku> invSkus = new ArrayList<InvSku>();
                        skuMap.clear();
                        for (int j = 0; j < invSkuJsonArray.length(); j++) {
                            InvSku temp = new InvSku();
                            // Every entry consumes a new temporary id, even one skipped below for
                            // lacking a skuId, so the ids of kept SKUs can have gaps.
                            temp.setId(++skuStartId);
                            // Entries without a skuId are skipped; for the rest getLong requires
                            // skuId to be numeric.
                            if (!TextUtils.isEmpty(StringUtil.emptyIfNull(invSkuJsonArray.getJSONObject(j).optString("skuId")))) {
                                temp.setSkuId(invSkuJsonArray.getJSONObject(j).getLong("skuId"));
                                temp.setNumber(invSkuJsonArray.getJSONObject(j).optString("skuNumber", ""));
                                temp.setBarcode(StringUtil.nullToEmpty(invSkuJsonArray.getJSONObject(j).optString("skuBarcode", "")));
                                temp.setName(invSkuJsonArray.getJSONObject(j).optString("skuName", ""));
                                temp.setSkuAssistId(invSkuJsonArray.getJSONObject(j).optString("skuAssistId", ""));
                                // SKU prices default to an empty string and are run through
                                // parseSafe, the same helper used for the product prices.
                                temp.setSkuSalePrice(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuSalePrice", ""))
                                );
                                temp.setSkuRetailPrice(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuRetailPrice", ""))
                                );
                                temp.setSkuVipPrice(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuVipPrice", ""))
                                );
                                temp.setSkuRatePrice1(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuRatePrice1", ""))
                                );
                                temp.setSkuRatePrice2(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuRatePrice2", ""))
                                );
                                temp.setSkuPurPrice(DecimalUtils.parseSafe(
                                        invSkuJsonArray.getJSONObject(j).optString("skuPurPrice", ""))
                                );
                                temp.setImgUrl(invSkuJsonArray.getJSONObject(j).optString("skuImgUrl"));
                                invSkus.add(temp);
                                // Recording the name here lets the warehouse rows parsed next show
                                // a SKU name from only their skuId; this relies on SKUs being
                                // parsed before locations.
                                skuMap.put(String.valueOf(temp.getSkuId()),temp.getName());
                            }
                        }
                        inventory.setSkuList(invSkus);
                    }

                    //价格
                    JSONArray priceJsonArray = inventoryJson.optJSONArray("prices");
                    if (priceJsonArray != null) {
                        List<InventoryPrice> prices = new ArrayList<InventoryPrice>();
                        for (int j = 0; j < priceJsonArray.length(); j++) {
                            InventoryPrice temp = new InventoryPrice();
                            // The server's numbered sale prices map onto local fields: salePrice1
                            // is the VIP price, salePrice2 and salePrice3 are the two discount
                            // prices.
                            temp.setDisPrice1(
                                    DecimalUtils.parseSafe(priceJsonArray.getJSONObject(j).optString("salePrice2", "0")));
                            temp.setDisPrice2(
                                    DecimalUtils.parseSafe(priceJsonArray.getJSONObject(j).optString("salePrice3", "0")));
                            // The price is linked to the product's local id, which may be the
                            // temporary one given above.
                            temp.setInventoryId(inventory.getId());
                            temp.setPurPrice(DecimalUtils.parseSafe(
                                    priceJsonArray.getJSONObject(j).optString("purPrice", "0")));
                            temp.setRetallPrice(DecimalUtils.parseSafe(priceJsonArray.getJSONObject(j).optString(
                                    "retallPrice", "0")));
                            temp.setSalePrice(
                                    DecimalUtils.parseSafe(priceJsonArray.getJSONObject(j).optString("salePrice", "0")));
                            Unit modleUnit = ((UnitDataManager) BizFactory.getCommonDao(BizFactory.BizType.UNIT))
                                    .findFirstBy("cloudUnitId", Long.valueOf(priceJsonArray.getJSONObject(j).optLong("unitId")));
                            temp.setUnit(modleUnit);
                            // The unit type is only looked up when the price's unit resolved
                            // locally; otherwise it is null, and so is the unit.
                            temp.setUnitType(modleUnit == null ? null : ((UnitTypeBiz) BizFactory
                                    .getCommonDao(BizFactory.BizType.UNITTYPE)).findById(modleUnit.getUnitTypeId()));
                            temp.setVipPrice(
                                    DecimalUtils.parseSafe(priceJsonArray.getJSONObject(j).optString("salePrice1", "0")));
                            prices.add(temp);
                        }
                        inventory.setPriceList(prices);
                    }

                    // 设置关联仓库
                    JSONArray locationJsonArray = inventoryJson.optJSONArray("locations");
                    // Starts at zero so a product without warehouse rows ends with an initial
                    // quantity of zero.
                    BigDecimal totalQty = BigDecimal.ZERO;
                    if (locationJsonArray != null) {
                        LocationInventory[] locationInventories = new LocationInventory[locationJsonArray
                                .length()];
                        for (int j = 0; j < locationJsonArray.length(); j++) {
                            LocationInventory tmp = new LocationInventory();
                            tmp.setFdbId(inventory.getFdbId());
                            tmp.setInventoryId(inventory.getId());
                            tmp.setOnlineId(locationJsonArray.getJSONObject(j).optLong("onlineId"));
                            Long locationId = locationJsonArray
                                    .getJSONObject(j).optLong("locationId");

                            LocationDao locationDao = (LocationDao) BizFactory
                                    .getCommonDao(BizFactory.BizType.LOCATION);
                            // The location is resolved by its cloud location id; an unknown id
                            // leaves the row's location null.
                            tmp.setLocation(locationDao.findByLocationId(locationId));

                            // initQty and initCost default to "0" when absent, but non-numeric
                            // text throws NumberFormatException.
                            tmp.setInitQty(new BigDecimal(locationJsonArray
                                    .getJSONObject(j).optString("initQty", "0")));

                            tmp.setInitCost(new BigDecimal(locationJsonArray
                                    .getJSONObject(j).optString("initCost", "0")));

                            tmp.setSkuId(locationJsonArray.getJSONObject(j).optLong("skuId"));

                            // A skuId not among this product's SKUs, including 0 for a missing
                            // one, gets a null name from the map.
                            tmp.setSkuName(skuMap.get(String.valueOf(tmp.getSkuId())));

                            // The product's initial quantity is the sum over all its warehouse
                            // rows, e.g. 3 in one and 5 in another give 8.
                            totalQty = totalQty.add(tmp.getInitQty());
                            locationInventories[j] = tmp;
                        }
                        inventory.setLocationArray(locationInventories);
                    }

                    inventory.setInitQty(totalQty);
                    inventories.add(inventory);
                }
            } catch (JSONException e) {
                // Both parse failures are rethrown as YSException, so the caller gets no partial
                // list when one entry is bad.
                throw new YSException(e.toString(), e.getCause());
            } catch (ParseException e) {
                throw new YSException(e.toString(), e.getCause());
            }

            // Wrapping in a SoftReference lets the garbage collector clear the list under memory
            // pressure, so callers must check get() for null.
            inventoryRetList = new SoftReference<List<Inventory>>(inventories);
        }

        return inventoryRetList;
    }

    /**
     * json中的successList转为成功结果集list
     *
     * @throws JSONException
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject jsonObj)
            throws JSONException {
        // Null input gives null; a response without "successList" gives an empty list.
        List<SuccessResult> returnList = null;

        if (jsonObj != null) {

            JSONArray successJsonArray = jsonObj.optJSONArray("successList");
            if (successJsonArray == null) {
                returnList = new ArrayList<SuccessResult>();
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Date lastModifyTime = null;
                try {
                    // An empty or unparsable lastModifyTime is logged and treated as absent, and
                    // then every result gets a null modify time.
                    lastModifyTime = TextUtils.isEmpty(StringUtil.nullToEmpty(jsonObj.optString("lastModifyTime"))) ? null : sdf
                            .parse(jsonObj.optString("lastModifyTime"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar time = Calendar.getInstance();
                // The calendar needs a start value even when no time was given; in that case it is
                // never read for the results.
                time.setTime(lastModifyTime == null ? new Date() : lastModifyTime);


                returnList = new ArrayList<SuccessResult>();
                // Reset for each result so that one without "locations" gets null rather than the
                // previous result's list.
                List<SuccessResult.Location> locations = null;
                for (int i = 0; i < successJsonArray.length(); i++) {
                    SuccessResult temp = new SuccessResult();
                    JSONObject item = successJsonArray.getJSONObject(i);

                    // tempId is mandatory and links the reply to the local record sent as tempId;
                    // a missing one throws JSONException.
                    temp.setTempId(item.getLong("tempId"));
                    temp.setOnlineId(item.optLong("onlineId"));
                    temp.setState(item.optInt("state"));
                    temp.setFdbId(YSApplication.getServiceId());

                    JSONArray locationArray = item.optJSONArray("locations");
                    locations = null;

                    if (locationArray != null) {
                        locations = new ArrayList<SuccessResult.Location>();

                        for (int j = 0; j < locationArray.length(); j++) {
                            JSONObject tempLocation = locationArray.getJSONObject(j);
                            // Location is an inner class of SuccessResult, so each entry is
                            // created bound to the result it belongs to.
                            SuccessResult.Location tempItem = temp.new Location();

                            tempItem.setTempId(tempLocation.optLong("tempId"));
                            tempItem.setOnlineId(tempLocation.optLong("onlineId"));

                            locations.add(tempItem);
                        }
                    }

                    temp.setLocations(locations);

                    // 每条结果的修改时间依次提前一秒
                    temp.setLastModifyTime((lastModifyTime == null ? null : time.getTime()));

                    if(lastModifyTime!= null) {
                        time.add(Calendar.SECOND, -1);
                    }
                    returnList.add(temp);
                }
            }
        }
        return returnList;
    }

    /**
     * 解析商品在各仓库的库存数据
     *
     * @throws JSONException
     */
    public static Inventory parseLocationInventories(Inventory inventory, JSONObject jsonObj)
            throws JSONException {
        // A null response returns null and leaves the product untouched.
        if (jsonObj == null)
            return null;

        // getJSONArray makes "list" mandatory; if it is missing a JSONException is thrown rather
        // than the locations being cleared.
        JSONArray localtionInvJsonArray = jsonObj.getJSONArray("list");
        if (localtionInvJsonArray != null
                && localtionInvJsonArray.length() != 0) {
            LocationInventory[] localtionInvs = new LocationInventory[localtionInvJsonArray
                    .length()];

            LocationInventoryDao lidao = (LocationInventoryDao) BizFactory
                    .getCommonDao(BizFactory.BizType.LOCATION_INVENTORY);

            for (int i = 0; i < localtionInvJsonArray.length(); i++) {
                LocationInventory item = new LocationInventory();
                //仓库id
                Long locationId = localtionInvJsonArray.getJSONObject(i).optLong("locationId");

                Location location = ((LocationDao) BizFactory
                        .getCommonDao(BizFactory.BizType.LOCATION)).findByLocationId(locationId);

                // An existing local row is reused only when the location is known locally and the
                // product already has a local id; otherwise a fresh row is used.
                if (location != null && location.getId() != null && inventory.getId() != null) {
                    // Rows are matched on local location id, local product id and the skuId text,
                    // which defaults to "0"; only the first match is reused.
                    List<LocationInventory> existItem = lidao.findByLocationInventorySku(
                            String.valueOf(location.getId()), String.valueOf(inventory.getId()), localtionInvJsonArray.getJSONObject(i)
                                    .optString("skuId", "0")
                    );
                    item = ((existItem == null || existItem.isEmpty()
                            ? new LocationInventory() : existItem.get(0)));
                }

                // The location is set even when it is null, so a row for an unknown warehouse
                // keeps its quantity but has no location.
                item.setLocation(location);
                // The server quantity goes into remainQty, the current stock, and not into the
                // initial quantity used on upload.
                item.setRemainQty(new BigDecimal(localtionInvJsonArray
                        .getJSONObject(i).optString("qty", "0")));

                item.setSkuId(localtionInvJsonArray.getJSONObject(i).optLong("skuId"));

                item.setSkuName(StringUtil.emptyIfNull(localtionInvJsonArray
                        .getJSONObject(i).optString("skuName")));

                localtionInvs[i] = item;
            }

            // The parsed array replaces the product's whole location array, and an empty list
            // clears it to null; the same object is returned for chaining.
            inventory.setLocationArray(localtionInvs);
        } else {
            inventory.setLocationArray(null);
        }
        return inventory;
    }

    /**
     * 解析商品ID列表的库存{inventoryId : qty}
     * @throws JSONException
     */
    public static Map<String, String> parseInventoryQtys(JSONObject jsonObj) throws JSONException {
        // Null input or a missing "list" gives null rather than an empty map.
        if (jsonObj == null) return null;
        JSONArray dateJsonArray = jsonObj.optJSONArray("list");
        Map<String, String> result = null;
        if (dateJsonArray != null) {
            result = new HashMap<String, String>();
            for (int i = 0; i < dateJsonArray.length(); i++) {
                JSONObject obj = dateJsonArray.getJSONObject(i);
                // Keys and values are kept as raw text; a repeated inventoryId overwrites the
                // earlier quantity.
                result.put(obj.optString("inventoryId"), obj.optString("qty"));
            }
        }
        return result;
    }

    /**
     * 解析规格id的库存{inv id : qty}
     * @throws JSONException
     */
    public static Map<String, String> parseSkuQtys(JSONObject jsonObj, Long skuId) throws JSONException {
        // A null skuId returns null at once, since no entry could match it.
        if (jsonObj == null || skuId == null) return null;
        JSONArray dateJsonArray = jsonObj.optJSONArray("list");
        Map<String, String> result = null;
        if (dateJsonArray != null) {
            result = new HashMap<String, String>();
            for (int i = 0; i < dateJsonArray.length(); i++) {
                JSONObject obj = dateJsonArray.getJSONObject(i);
                // 先判断skuId是否有值
                String tempSkuId = obj.optString("skuId");
                // The match compares text, so the entry's skuId must be written exactly as
                // String.valueOf gives it, e.g. "42" and not "42.0".
                if (StringUtil.isNullString(tempSkuId) == false && String.valueOf(skuId).equals(tempSkuId)) {
                    // A product listed twice for the same SKU keeps only the later quantity.
                    result.put(obj.optString("invId"), obj.optString("qty"));
                }
            }
        }
        return result;
    }

    /**
     * 解析仓库的库存{inv id : qty}
     * @throws JSONException
     */
    public static Map<String, String> parseLocationQtys(JSONObject jsonObj, Long locationId) throws JSONException {
        // As in the SKU variant, null input or a null location id gives null and a missing "list"
        // gives null.
        if (jsonObj == null || locationId == null) return null;
        JSONArray dateJsonArray = jsonObj.optJSONArray("list");
        Map<String, String> result = null;
        if (dateJsonArray != null) {
            result = new HashMap<String, String>();
            for (int i = 0; i < dateJsonArray.length(); i++) {
                JSONObject obj = dateJsonArray.getJSONObject(i);
                String tempLocationId = obj.optString("locationId");
                // Entries for other warehouses are skipped; the comparison is by text, as in
                // parseSkuQtys.
                if (String.valueOf(locationId).equals(tempLocationId)) {
                    // 同一商品可能有多条记录，数量累加
                    if (result.get(obj.optString("invId")) != null) {
                        // The stored total is parsed back to a decimal and added to the new
                        // quantity, so quantities 2 and 3 for the same product are stored as 5.
                        BigDecimal reducedInitQty = DecimalUtils.parseDecimal(result.get(obj.optString("invId")));
                        BigDecimal orginInitQty = DecimalUtils.parseDecimal(obj.optString("qty"));
                        BigDecimal v = DecimalUtils.add2(reducedInitQty, orginInitQty);
                        result.put(obj.optString("invId"), v.toPlainString());
                    } else {
                        result.put(obj.optString("invId"), obj.optString("qty"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * 解析序列号数据
     * @throws JSONException
     */
    public static List<SerialNum> parseSerialNums(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) return null;
        // getJSONArray makes "serNum" mandatory and throws JSONException when it is absent; an
        // empty array returns null.
        JSONArray dateJsonArray = jsonObj.getJSONArray("serNum");
        List<SerialNum> result = null;
        if (dateJsonArray != null && dateJsonArray.length() !=0) {
            result = new ArrayList<SerialNum>();
            for (int i = 0; i < dateJsonArray.length(); i++) {
                JSONObject obj = dateJsonArray.getJSONObject(i);
                SerialNum serialNum = new SerialNum(
                        StringUtil.emptyIfNull(obj.optString("sernum")),
                        StringUtil.emptyIfNull(obj.getString("desc"))
                );
                // A missing skuId or locationId is stored as 0.
                serialNum.setSkuId(obj.optLong("skuId"));
                serialNum.setLocationId(obj.optLong("locationId"));
                serialNum.setSkuName(StringUtil.emptyIfNull(obj.optString("skuName")));
                serialNum.setLocationName(StringUtil.emptyIfNull(obj.optString("locationName")));
                result.add(serialNum);
            }
        }
        return result;
    }

    /**
     * 判断是否是称重商品
     * @return true为称重商品
     */
    public static boolean isWeighed(Inventory inventory) {
        // True only for a non-null product whose weigh flag is exactly 1; null or any other value
        // means not weighed.
        return !(inventory == null || inventory.isWeigh() != 1);
    }

}
