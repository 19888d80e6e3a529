/*
 * Converts between a flat list of InventrySa entry rows and an OrderHashMap that groups them by
 * product id, one ProductSelected per product with one SelectInfo per row, and back again.
 * toSelectedMap and toSelectInfo build the grouped form, while toInventrySaList and toInventrySa
 * rebuild rows from it, passing quantity, price and amount through plain decimal strings. The
 * remaining helpers find source ids, search and join a Node tree depth first, copy source order
 * data between lists, and mark which sorted documents show a date.
 */
package com.dornemex.youshang.android.scm.ui.invsa.util;

import android.text.TextUtils;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.TimeUtil;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.invsa.InvSa;
import com.dornemex.youshang.android.scm.model.invsa.InventrySa;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;
import com.dornemex.youshang.android.scm.ui.view.tree.Node;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InventrySaHelper {

    /**
     * A null list yields an empty map. Rows sharing an invid merge under one key, and only the
     * first row's product is stored, so for rows [A:1, B:2, A:3] key A holds the SelectInfos of
     * rows 1 and 3.
     */
    public static OrderHashMap<Long, ProductSelected> toSelectedMap(List<InventrySa> inventrySaList) {
        if (inventrySaList == null) {
            return new OrderHashMap<>();
        }
        OrderHashMap<Long, ProductSelected> orderHashMap = new OrderHashMap<>();
        for (InventrySa inventrySa : inventrySaList) {
            ProductSelected productSelected = null;
            if (orderHashMap.containsKey(inventrySa.getInvid())) {
                productSelected = orderHashMap.get(inventrySa.getInvid());
            } else {
                productSelected = new ProductSelected();
                orderHashMap.put(inventrySa.getInvid(), productSelected);
                productSelected.setProduct(inventrySa.getProduct());
            }
            productSelected.addOneInfo(toSelectInfo(inventrySa));
        }
        return orderHashMap;
    }

    /**
     * Walks keys in keyList() order and each product's SelectInfos in list order, giving one row
     * per SelectInfo. isOut sets the same transaction type on every row. A null map gives an empty
     * list.
     */
    public static List<InventrySa> toInventrySaList(OrderHashMap<Long, ProductSelected> orderHashMap, boolean isOut) {
        List<InventrySa> inventrySaList = new ArrayList<>();
        if (orderHashMap != null) {
            for (Long key : orderHashMap.keyList()) {
                ProductSelected productSelected = orderHashMap.get(key);
                List<ProductSelected.SelectInfo> selectInfoList = productSelected.getInfoList();
                Inventory inventory = productSelected.getProduct();
                for (ProductSelected.SelectInfo selectInfo : selectInfoList) {
                    inventrySaList.add(toInventrySa(inventory, selectInfo, isOut));
                }
            }
        }
        return inventrySaList;
    }

    /**
     * Amount, quantity, price and product must be non-null. The decimals are stored with
     * toPlainString so no exponent form appears, e.g. 1E+2 becomes "100". Serial numbers come from
     * the row's product, not from the row.
     */
    public static ProductSelected.SelectInfo toSelectInfo(InventrySa inventrySa) {
        ProductSelected.SelectInfo selectInfo = new ProductSelected.SelectInfo(inventrySa.getStoreid(), inventrySa.getSkuId(), inventrySa.getSkuName());
        selectInfo.setLocationName(inventrySa.getLocationName());
        selectInfo.setDisAmount(inventrySa.getDisAmount());
        selectInfo.setDisRate(inventrySa.getDisRate());
        selectInfo.setFentryId(inventrySa.getEntryId());
        selectInfo.setSelectAmount(inventrySa.getAmount().toPlainString());
        selectInfo.setSelectCounts(inventrySa.getQty().toPlainString());
        selectInfo.setSelectPrice(inventrySa.getPrice().toPlainString());
        selectInfo.setUnit(inventrySa.getUnit());
        selectInfo.setSrcOrderId(inventrySa.getSrcOrderId());
        selectInfo.setSrcOrderNo(inventrySa.getSrcOrderNo());
        selectInfo.setSrcOrderEntryId(inventrySa.getSrcOrderEntryId());
        selectInfo.setSrcBillId(inventrySa.getSrcBillId());
        selectInfo.setSrcBillNo(inventrySa.getSrcBillNo());
        selectInfo.setSrcBillEntryId(inventrySa.getSrcBillEntryId());
        selectInfo.setTaxPrice(inventrySa.getTaxPrice());
        selectInfo.setTax(inventrySa.getTax());
        selectInfo.setTaxRate(inventrySa.getTaxRate());
        selectInfo.setSerialNumList(inventrySa.getProduct().getSerNumList());
        selectInfo.setDesc(inventrySa.getDesc());
        return selectInfo;
    }

    /**
     * Quantity, price and amount strings must parse as BigDecimal, otherwise the constructor
     * throws.
     */
    public static InventrySa toInventrySa(Inventory inventory, ProductSelected.SelectInfo selectInfo, boolean isOut) {
        InventrySa inventrySa = new InventrySa();
        inventrySa.setProduct(inventory);
        inventrySa.setInvid(inventory.getId());
        inventrySa.setQty(new BigDecimal(selectInfo.getSelectCounts()));
        inventrySa.setPrice(new BigDecimal(selectInfo.getSelectPrice()));
        inventrySa.setAmount(new BigDecimal(selectInfo.getSelectAmount()));
        inventrySa.setDisRate(selectInfo.getDisRate());
        inventrySa.setDisAmount(selectInfo.getDisAmount());
        inventrySa.setStoreid(selectInfo.getLocationId());
        inventrySa.setLocationName(selectInfo.getLocationName());
        inventrySa.setTransType(isOut ? 150602L : 150601L);
        inventrySa.setUnit(selectInfo.getUnit());
        inventrySa.setSkuId(selectInfo.getSkuId());
        inventrySa.setSkuName(selectInfo.getSkuName());
        inventrySa.setSrcOrderId(selectInfo.getSrcOrderId());
        inventrySa.setSrcOrderNo(selectInfo.getSrcOrderNo());
        inventrySa.setSrcOrderEntryId(selectInfo.getSrcOrderEntryId());
        inventrySa.setSrcBillId(selectInfo.getSrcBillId());
        inventrySa.setSrcBillNo(selectInfo.getSrcBillNo());
        inventrySa.setSrcBillEntryId(selectInfo.getSrcBillEntryId());
        inventrySa.setTaxPrice(selectInfo.getTaxPrice());
        inventrySa.setTax(selectInfo.getTax());
        inventrySa.setTaxRate(selectInfo.getTaxRate());
        inventrySa.setDesc(selectInfo.getDesc());
        inventrySa.setEntryId(selectInfo.getFentryId());
        // For serial-numbered products this entry's serial list goes on a clone, so the Inventory
        // object shared by other SelectInfos of the same product is not the one given this list.
        if (inventory.getIsSerNum() == 1) {
            Inventory clone = (Inventory) inventory.clone();
            clone.setSerNumList(selectInfo.getSerialNumList());
            inventrySa.setProduct(clone);
        }
        return inventrySa;
    }

    /**
     * Returns the first non-null, non-zero source order id. If none exists the loop ends on a null
     * or zero, which comes back as 0. For ids [null, 0, 7, 9] the result is 7, and an empty or
     * null list gives 0.
     */
    public static Long firstSrcOrderId(List<InventrySa> inventrySaList) {
        if (inventrySaList != null) {
            Long srcOrderId = 0l;
            for (InventrySa inventrySa : inventrySaList) {
                srcOrderId = inventrySa.getSrcOrderId();
                if (srcOrderId != null && srcOrderId != 0) {
                    break;
                }
            }
            return srcOrderId == null ? 0 : srcOrderId;
        }
        return 0l;
    }

    /**
     * Same scan as firstSrcOrderId over source bill ids: [0, null] gives 0, [null, 4] gives 4.
     */
    public static Long firstSrcBillId(List<InventrySa> inventrySaList) {
        if (inventrySaList != null) {
            Long srcBillId = 0l;
            for (InventrySa inventrySa : inventrySaList) {
                srcBillId = inventrySa.getSrcBillId();
                if (srcBillId != null && srcBillId != 0) {
                    break;
                }
            }
            return srcBillId == null ? 0 : srcBillId;
        }
        return 0l;
    }

    /**
     * A null inventory, null class id, or id of zero or less counts as having no SKU class.
     */
    public static boolean hasSkuClass(Inventory inventory) {
        return inventory != null && inventory.getSkuClassId() != null && inventory.getSkuClassId() > 0;
    }

    /**
     * Builds a comma-prefixed preorder list of names: root A with children B and C gives ",A,B,C",
     * so the result starts with a comma. A node with an empty name is skipped with its whole
     * subtree, and null gives "".
     */
    public static String joinNodeNames(Node node) {
        StringBuilder stringBuilder = new StringBuilder();
        if (node != null && !TextUtils.isEmpty(node.getName())) {
            stringBuilder.append(",").append(node.getName());
            for (Node n : node.getChildren()) {
                stringBuilder.append(joinNodeNames(n));
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Checks a node before its children, and children in order, returning the first whose name
     * equals name; a null node, null name or no match returns null.
     */
    public static Node findNode(Node node, String name) {
        Node target = null;
        if (node == null || name == null) {
            return null;
        }
        if (name.equals(node.getName())) {
            target = node;
        } else {
            for (Node n : node.getChildren()) {
                target = findNode(n, name);
                if (target != null) {
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Only serial-numbered sources are used. Each copies its source order id, number and entry id
     * onto every target with the same product id and SKU id, so when several sources match one
     * target the last in sourcesList wins. Products and their ids must be non-null.
     */
    public static void copySrcOrderInfo(List<InventrySa> sourcesList, List<InventrySa> targetsList) {
        if (sourcesList == null || targetsList == null) {
            return;
        }
        for (InventrySa source : sourcesList) {
            Inventory sourceInv = source.getProduct();
            boolean isSerNum = sourceInv.getIsSerNum() == 1;
            if (!isSerNum) {
                continue;
            }
            for (InventrySa target : targetsList) {
                Inventory targetInv = target.getProduct();
                if (sourceInv.getId().longValue() == targetInv.getId().longValue() && equalsNullableLong(source.getSkuId(), target.getSkuId())) {
                    target.setSrcOrderEntryId(source.getSrcOrderEntryId());
                    target.setSrcOrderId(source.getSrcOrderId());
                    target.setSrcOrderNo(source.getSrcOrderNo());
                }
            }
        }
    }

    /**
     * Two nulls are equal and one null never equals a value; otherwise values compare numerically,
     * so two distinct Long objects holding 1000 are equal, which == on boxed Longs would not
     * ensure.
     */
    public static boolean equalsNullableLong(Long a, Long b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.longValue() == b.longValue();
    }

    /**
     * 排序并标记哪些单据显示日期
     */
    public static void markShowDate(List<InvSa> invSaList) {
        if (invSaList == null) {
            return;
        }
        // 先排序
        Collections.sort(invSaList);
        // Collections.sort above reorders the caller's list in place. time holds the day of the
        // last dated ordinary document; 0 means none yet, so the first ordinary document always
        // shows its date.
        long time = 0;
        boolean hasDateFalg = false;
        for (InvSa model : invSaList) {
            // 这类单据只有第一张显示日期
            if (StringUtil.endsWithLSuffix(model.getNumber())) {
                // Suffix documents neither read nor update time, so they do not break a run of
                // same-day documents around them.
                if (!hasDateFalg) {
                    model.setShowDate(true);
                    hasDateFalg = true;
                } else {
                    model.setShowDate(false);
                }
                continue;
            }
            long tmpTime = TimeUtil.getDayMillis(model.getCreateDate());
            /* 如果与上一个相等 */
            if (time == tmpTime && time != 0) {
                model.setShowDate(false);
                continue;
            }
            model.setShowDate(true);
            time = tmpTime;
        }
    }
}
