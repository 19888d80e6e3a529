/*
 * Converts sale-order data between three shapes: a list of order entries, an ordered map of
 * selected products keyed by inventory id, and the entries of a sale bill. toSelectedMap groups
 * entries that share an inventory id under one ProductSelected, with one SelectInfo per entry.
 * toInvEntrySoList flattens that map back into entries, following keyList order. Quantity, price
 * and amount travel inside SelectInfo as plain strings and are parsed back to BigDecimal. toInvSa
 * builds a new, unchecked sale bill from an order, copies its header fields and converts its
 * entries through toInventrySaList, taking the return flag from the order's transaction type.
 */
package com.dornemex.youshang.android.scm.ui.invso.convert;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.model.invso.InvEntrySo;
import com.dornemex.youshang.android.scm.model.invso.InvSo;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class InvSoEntryUtils {

    /* 将 List<InvEntrySo> 转换为 ProductSelected Map */
    public static OrderHashMap<Long, ProductSelected> toSelectedMap(
            List<InvEntrySo> entryList) {
        // Both branches create an empty map, so a null list yields an empty map, not null.
        OrderHashMap<Long, ProductSelected> map = null;
        if (entryList == null) {
            map = new OrderHashMap<Long, ProductSelected>();
        } else {
            map = new OrderHashMap<Long, ProductSelected>();
            for (InvEntrySo entry : entryList) {
                ProductSelected pSelected = null;
                // Entries with the same inventory id are merged. The first one creates the
                // ProductSelected and sets its product, and later ones only add another
                // SelectInfo. For example, entries with ids 7, 9, 7 give two keys, and key 7 holds
                // two infos.
                if (map.containsKey(entry.getInvtryId())) {
                    pSelected = map.get(entry.getInvtryId());
                } else {
                    pSelected = new ProductSelected();
                    pSelected.setProduct(entry.getProduct());
                    map.put(entry.getInvtryId(), pSelected);
                }
                // The store id is passed to the constructor, and the reverse conversion reads the
                // store id back through getLocationId.
                ProductSelected.SelectInfo info = new ProductSelected.SelectInfo(entry.getStoreId(),
                        entry.getSkuId(), entry.getSkuName());
                info.setLocationName(entry.getLocationName());
                info.setDisAmount(entry.getDisAmount());
                info.setDisRate(entry.getDisRate());
                // toPlainString writes no exponent, so 1000 is stored as "1000" and not as "1E+3",
                // and the strings can be parsed again with new BigDecimal.
                info.setSelectAmount(entry.getAmount().toPlainString());
                info.setSelectCounts(entry.getQty().toPlainString());
                info.setSelectPrice(entry.getPrice().toPlainString());
                info.setUnit(entry.getUnit());
                //税
                info.setTaxPrice(entry.getTaxPrice());
                info.setTax(entry.getTax());
                info.setTaxRate(entry.getTaxRate());
                info.setDesc(entry.getDesc());

                pSelected.addOneInfo(info);
            }
        }
        return map;
    }

    /* 将 ProductSelected Map 转换为 List<InvEntrySo> */
    public static List<InvEntrySo> toInvEntrySoList(
            OrderHashMap<Long, ProductSelected> map, boolean isRetSales) {
        // A null map gives an empty list.
        List<InvEntrySo> entryList = new ArrayList<InvEntrySo>();
        if (map != null) {
            Iterator<Long> keyIterator = map.keyList().iterator();
            // Entry ids start at the current time in milliseconds and go up by one per entry.
            // Three infos converted at time T get ids T, T+1 and T+2.
            long id = System.currentTimeMillis();
            while (keyIterator.hasNext()) {
                Long key = keyIterator.next();
                ProductSelected pSelected = map.get(key);
                // One entry is made per SelectInfo, in the order of the product's info list. The
                // inventory id comes from the product's id, not from the map key.
                for (ProductSelected.SelectInfo info : pSelected.getInfoList()) {
                    InvEntrySo entry = new InvEntrySo();
                    entry.setId(id++);
                    entry.setProduct(pSelected.getProduct());
                    entry.setInvtryId(pSelected.getProduct().getId());
                    // new BigDecimal throws NumberFormatException if the stored count, price or
                    // amount string is not a valid decimal.
                    entry.setQty(new BigDecimal(info.getSelectCounts()));
                    entry.setPrice(new BigDecimal(info.getSelectPrice()));
                    entry.setAmount(new BigDecimal(info.getSelectAmount()));
                    entry.setDisAmount(info.getDisAmount());
                    entry.setDisRate(info.getDisRate());
                    entry.setStoreId(info.getLocationId());
                    entry.setLocationName(info.getLocationName());
                    // The type comes from the flag, not from the info: 150602 for returns and
                    // 150601 otherwise.
                    entry.setTransType(isRetSales ? 150602L
                            : 150601L);
                    entry.setUnit(info.getUnit());
                    entry.setSkuId(info.getSkuId());
                    entry.setSkuName(info.getSkuName());
                    //税
                    entry.setTaxPrice(info.getTaxPrice());
                    entry.setTax(info.getTax());
                    entry.setTaxRate(info.getTaxRate());
                    entry.setDesc(info.getDesc());

                    entryList.add(entry);
                }
            }
        }
        return entryList;
    }

    /* 将 List<InvEntrySo> 转换为 List<InventrySa> */
    public static List<InventrySa> toInventrySaList(List<InvEntrySo> entryList, boolean isRetSales) {
        // Unlike the other two list converters, a null input gives null here and not an empty
        // list. The new list is sized to the entry count.
        List<InventrySa> inventrySaList = null;
        if (entryList != null) {
            inventrySaList = new ArrayList<InventrySa>(entryList.size());
            for (InvEntrySo so_entry : entryList) {
                InventrySa inventrySa = new InventrySa();
                inventrySa.setProduct(so_entry.getProduct());
                inventrySa.setInvid(so_entry.getProduct().getId());
                // Quantity, price, discount rate and tax rate pass through DecimalUtils.normalize.
                // Amount, discount amount, tax, tax price and tax amount are copied as they are.
                inventrySa.setQty(DecimalUtils.normalize(so_entry.getQty()));
                inventrySa.setPrice(DecimalUtils.normalize(so_entry.getPrice()));
                inventrySa.setAmount(so_entry.getAmount());
                inventrySa.setDisAmount(so_entry.getDisAmount());
                inventrySa.setStoreid(so_entry.getStoreId());
                inventrySa.setLocationName(so_entry.getLocationName());
                inventrySa.setTransType(isRetSales ? 150602L
                        : 150601L);
                inventrySa.setUnit(so_entry.getUnit());
                inventrySa.setSkuId(so_entry.getSkuId());
                inventrySa.setSkuName(so_entry.getSkuName());
                inventrySa.setDisRate(DecimalUtils.normalize(so_entry.getDisRate()));
                //税控
                inventrySa.setTax(so_entry.getTax());
                inventrySa.setTaxPrice(so_entry.getTaxPrice());
                inventrySa.setTaxAmount(so_entry.getTaxAmount());
                inventrySa.setTaxRate(DecimalUtils.normalize(so_entry.getTaxRate()));
                inventrySa.setDesc(so_entry.getDesc());

                inventrySaList.add(inventrySa);
            }
        }
        return inventrySaList;

    }

    /* 将 InvSo 转换为 InvSa */
    public static InvSa toInvSa(InvSo invSo) {
        InvSa invSa = null;
        if (invSo == null) {
            return null;
        } else {
            invSa = new InvSa();
            // The bill id is the current time in milliseconds. The creation date and
            // modify-local-time are both set to now, so the order's own creation date is not
            // carried over.
            invSa.setId(System.currentTimeMillis());
            invSa.setCreateDate(DateUtils.getCurrentDate());
            invSa.setAmount(invSo.getAmount());
            // The bill number comes from the order's old number, and the order's description
            // becomes the remark.
            invSa.setNumber(invSo.getOldNumber());
            invSa.setContack(invSo.getContack());
            invSa.setRemark(invSo.getDescription());
            invSa.setTransType(invSo.getTransType());
            invSa.setAmount(invSo.getAmount());
            invSa.setTotalAmount(invSo.getTotalAmount());
            // Check flag 0, an empty check name, data type 0 and state 0 are fixed starting
            // values, whatever flags the order carries.
            invSa.setIsCheck(0);
            invSa.setCheckName("");
            invSa.setEmpId(invSo.getEmpId());
            invSa.setDataType(0);
            invSa.setState(0);
            invSa.setFdbId(invSo.getFdbId());
            invSa.setModifyLocalTime(Calendar.getInstance().getTime());

            invSa.setDisAmount(invSo.getDisAmount());
            invSa.setDisRate(invSo.getDisRate());

            // The order counts as a return only when its type is 150602, and that flag sets the
            // type of every converted entry. If the order's entry list is null, the bill's entry
            // list is null as well.
            boolean isRetSales = invSo.getTransType().longValue() == 150602L;
            invSa.setInvs(toInventrySaList(invSo.getInvtryList(), isRetSales));
        }
        return invSa;
    }
}
