/*
 * Converts between the flat row list of a purchase bill and the per-product selection map used by
 * the product picker. toSelectedMap groups InvPuEntry2 rows under their product id, turning each
 * row into a SelectInfo with amounts held as plain strings. toEntries, through toEntry, walks the
 * map back into rows, parsing those strings and setting the direction from isOut. The remaining
 * helpers find the first source order or bill id in a row list, copy source order fields onto
 * matching serial-numbered rows, and compare nullable ids.
 */
package com.dornemex.youshang.android.scm.ui.invpu.util;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.serialnum.SerialNum;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected.SelectInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InvPuSelectionUtils {
    
    /**
     * A null list gives an empty map. Rows are grouped by product id: rows with ids 7, 7, 9 give
     * two keys, with key 7 holding two SelectInfo entries in row order. The product set on a group
     * comes from the first row seen for that id.
     */
    public static OrderHashMap<Long, ProductSelected> toSelectedMap(List<InvPuEntry2> entries) {
        if (null == entries) {
            return new OrderHashMap<Long, ProductSelected>();
        }
        
        OrderHashMap<Long, ProductSelected> selected = new OrderHashMap<Long, ProductSelected>();
        
        ProductSelected ps = null; //同一款商品，多个商品行时属于同一个ProductSelected
        Inventory inventory = null; //保存下商品的信息
        for (InvPuEntry2 entry : entries) {
            inventory = entry.getInventory();
            if (selected.containsKey(entry.getInvId())) {
                ps = selected.get(entry.getInvId());
            } else {
                ps = new ProductSelected();
                ps.setProduct(inventory);
                selected.put(entry.getInvId(), ps);
            }
            
            SelectInfo si = new SelectInfo(entry.getLocationId(), entry.getSkuId(), entry.getSkuName());
            si.setLocationName(entry.getLocationName());
            si.setDisRate(entry.getDisRate());
            si.setDisAmount(entry.getDisAmount());
            si.setFentryId(entry.getEntryId());
            // Each row's amount, quantity and price must be non-null, since they are turned into
            // strings without a check; toPlainString keeps a value such as 1E+3 in the form 1000.
            si.setSelectAmount(entry.getAmount().toPlainString());
            si.setSelectCounts(entry.getQty().toPlainString());
            si.setSelectPrice(entry.getPrice().toPlainString());
            si.setUnit(entry.getUnit());
            si.setSrcOrderId(entry.getFsrcOrderId());
            si.setSrcOrderEntryId(entry.getSrcOrderEntryId());
            si.setSrcOrderNo(entry.getSrcOrderNo());
            si.setSrcBillId(entry.getSrcBillId());
            si.setSrcBillNo(entry.getSrcBillNo());
            si.setSrcBillEntryId(entry.getSrcBillEntryId());
            
        	si.setTaxPrice(DecimalUtils.toBigDecimal(entry.getTaxPrice()));
        	si.setTax(entry.getTax());
        	si.setTaxRate(entry.getTaxRate());
            
            // The serial list is taken from this row's own inventory, not from the group's
            // product, so each line keeps its own serial numbers.
            List<SerialNum> serialNumList = inventory.getSerNumList();
            si.setSerialNumList(serialNumList);
            si.setDesc(entry.getDesc());
            ps.addOneInfo(si);
            
        }
        
        return selected;
    }
    
    public static boolean hasSkuClass(Inventory inventory) {
        if (inventory == null) {
            return false;
        }
        // A null or non-positive sku class id means the product has no sku classes.
        return inventory.getSkuClassId() != null && inventory.getSkuClassId() > 0;
    }
    
    /**
     * @param selected
     * @param isOut 是否出库
     */
    public static List<InvPuEntry2> toEntries(OrderHashMap<Long, ProductSelected> selected, boolean isOut) {
        
        // A null map gives an empty list; otherwise one row is produced per SelectInfo, walked in
        // the map's key list order and then in each product's info order.
        List<InvPuEntry2> entries = new ArrayList<InvPuEntry2>();
        
        if (selected == null) {
            return entries;
        }
        
        List<Long> productKeys = selected.keyList();
        
        for (Long iid : productKeys) {
            ProductSelected ps = selected.get(iid);
            List<SelectInfo> infoList = ps.getInfoList();
            Inventory product = ps.getProduct();
            
            for (SelectInfo si : infoList) {
                InvPuEntry2 entry = toEntry(si, product, isOut);
                entries.add(entry);
            }
        }
        
        return entries;
    }
    
    /**
     * Rebuilds one bill row; the count, price and amount strings must parse as BigDecimal,
     * otherwise NumberFormatException is thrown.
     */
    private static InvPuEntry2 toEntry(SelectInfo si, Inventory product, boolean isOut) {
        
        InvPuEntry2 entry = new InvPuEntry2();
        entry.setInvId(product.getId());
        entry.setQty(new BigDecimal(si.getSelectCounts()));
        entry.setPrice(new BigDecimal(si.getSelectPrice()));
        entry.setAmount(new BigDecimal(si.getSelectAmount()));
        entry.setDisRate(si.getDisRate());
        entry.setDisAmount(si.getDisAmount());
        entry.setLocationId(si.getLocationId());
        // 150502 采购退货，150501 采购入库
        if (isOut) {
            entry.setTransType(150502L);
            entry.setInout(-1);
        } else {
            entry.setTransType(150501L);
            entry.setInout(1);
        }
        entry.setSkuId(si.getSkuId());
        entry.setLocationName(si.getLocationName());
        entry.setSkuName(si.getSkuName());
        entry.setFsrcOrderId(si.getSrcOrderId());
        entry.setSrcOrderEntryId(si.getSrcOrderEntryId());
        entry.setSrcOrderNo(si.getSrcOrderNo());
        entry.setSrcBillId(si.getSrcBillId());
        entry.setSrcBillNo(si.getSrcBillNo());
        entry.setSrcBillEntryId(si.getSrcBillEntryId());
        entry.setDesc(si.getDesc());
        entry.setEntryId(si.getFentryId());
        // Without a unit, the main unit id and unit stay unset on the row.
        if (si.getUnit() != null) {
            entry.setMainUnitId(si.getUnit().getId());
            entry.setUnit(si.getUnit());
        }
        // A missing tax price is stored as "0".
        entry.setTaxPrice(si.getTaxPrice() == null ? BigDecimal.ZERO.toPlainString() : si.getTaxPrice().toPlainString());
        entry.setTax(si.getTax());
        entry.setTaxRate(si.getTaxRate());
        // For serial-numbered products the serial list is set on a clone, so rows sharing one
        // product keep separate lists instead of each overwriting the shared object.
        if (product.getIsSerNum() == 1) {
            Inventory p = (Inventory) product.clone();
            p.setSerNumList(si.getSerialNumList());
            entry.setInventory(p);
        } else {
            entry.setInventory(product);
        }
        
        return entry;
    }
    
    /**
     * Returns the first non-null, nonzero source order id. If the loop ends without a break, the
     * last value was null or zero, so the result is 0; an empty or null list also gives 0. For ids
     * null, 0, 42, 8 it returns 42.
     */
    public static Long getFirstSrcOrderId(List<InvPuEntry2> list) {
        if (null != list) {
            
            Long srcOrderId = 0L;
            for (InvPuEntry2 entry : list) {
                srcOrderId = entry.getFsrcOrderId();
                if (null != srcOrderId && 0 != srcOrderId) {
                    break;
                }
            }
            return null == srcOrderId ? 0 : srcOrderId;
            
        } else {
            return 0L;
        }
    }
    
    /**
     * 获取来源单据ID
     */
    public static Long getFirstSrcBillId(List<InvPuEntry2> list) {
        // Same scan as getFirstSrcOrderId, applied to source bill ids.
        if (null != list) {
            
            Long srcBillId = 0L;
            for (InvPuEntry2 entry : list) {
                srcBillId = entry.getSrcBillId();
                if (null != srcBillId && 0 != srcBillId) {
                    break;
                }
            }
            return null == srcBillId ? 0 : srcBillId;
            
        } else {
            return 0L;
        }
    }
    
    /**
     * For each serial-numbered source row, copies its source order id, order entry id and order
     * number onto every destination row with the same product id and an equal sku id. Rows without
     * serial numbers are skipped. When several source rows match one destination row, the last one
     * wins.
     */
    public static void copySourceInfo(List<InvPuEntry2> srcEntries, List<InvPuEntry2> destEntries) {
        
        if (null == srcEntries || null == destEntries) {
            return;
        }
        
        for (InvPuEntry2 entry : srcEntries) {
            Inventory inv = entry.getInventory();
            //只有序列号问题才需要考虑
            boolean hasSerNum = inv.getIsSerNum() == 1 ? true : false;
            if (!hasSerNum) {
                continue;
            }
            
            // 条件：商品和商品规格相同
            for (InvPuEntry2 destEntry : destEntries) {
                Inventory destInv = destEntry.getInventory();
                
                // Both inventories and their ids must be non-null, as they are unboxed without a
                // check.
                if (inv.getId().longValue() == destInv.getId().longValue()
                        && equalIds(entry.getSkuId(), destEntry.getSkuId())) {
                    destEntry.setSrcOrderEntryId(entry.getSrcOrderEntryId());
                    destEntry.setFsrcOrderId(entry.getFsrcOrderId());
                    destEntry.setSrcOrderNo(entry.getSrcOrderNo());
                }
            }
        }
        
    }
    
    /**
     * Two nulls count as equal, one null does not, and non-null ids compare by value rather than
     * by reference.
     */
    public static boolean equalIds(Long srcId, Long destId) {
        return (srcId == null && destId == null)
                || (srcId != null && destId != null && srcId.longValue() == destId.longValue());
    }

}
