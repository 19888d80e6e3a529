/*
 * Converts between a flat list of InvoiInvs entries and an OrderHashMap of ProductSelected keyed
 * by local inventory id. toSelectedMap groups entries for the same product into one
 * ProductSelected holding one SelectInfo per entry. toInvoiInvs flattens each SelectInfo back into
 * its own InvoiInvs. Decimal values travel through SelectInfo as plain strings and are parsed back
 * into BigDecimal. Type 0 keeps price and amount, and any other type clears them.
 */
package com.dornemex.youshang.android.scm.ui.inventory.invoi.util;

import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.Inventory;
import com.dornemex.youshang.android.scm.model.inventory.invoi.InvoiInvs;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InvoiSelectionConverter {
	public static OrderHashMap<Long, ProductSelected> toSelectedMap(List<InvoiInvs> invoiInvs) {

		OrderHashMap<Long, ProductSelected> selectedMap;
		// A null list yields an empty map rather than null.
		if (invoiInvs == null) {
			selectedMap = new OrderHashMap<Long, ProductSelected>();
			return selectedMap;
		} else {
			selectedMap = new OrderHashMap<Long, ProductSelected>();
			for (InvoiInvs inv : invoiInvs) {
				ProductSelected tempProSel;
				// Entries sharing a local inventory id merge under the first entry's product. Two
				// entries for id 7 at different locations give one key 7 with two SelectInfo.
				if (selectedMap.containsKey(inv.getLocalInvId())) {
					tempProSel = selectedMap.get(inv.getLocalInvId());
				} else {
					tempProSel = new ProductSelected();
					tempProSel.setProduct(inv.getInventory());
					selectedMap.put(inv.getLocalInvId(), tempProSel);
				}
				// A null or empty skuId becomes 0 and "15" becomes 15. A non-numeric skuId makes
				// Long.valueOf throw NumberFormatException.
				ProductSelected.SelectInfo info = new ProductSelected.SelectInfo(inv.getLocationId(), Long.valueOf(StringUtil.nullToEmpty(inv.getSkuId()).equals("") ? String.valueOf(0) : inv.getSkuId()),
						inv.getSkuName());
				info.setLocationName(inv.getLocationName());
				// A null amount, qty or price leaves that SelectInfo field unset instead of
				// storing a string.
				if (inv.getAmount() != null) {
					info.setSelectAmount(inv.getAmount().toPlainString());
				}

				if (inv.getQty() != null) {
					info.setSelectCounts(inv.getQty().toPlainString());
				}

				if (inv.getPrice() != null) {
					info.setSelectPrice(inv.getPrice().toPlainString());
				}
				info.setUnit(inv.getUnit());
				// Each SelectInfo takes the serial numbers from the entry's own Inventory object.
				info.setSerialNumList(inv.getInventory().getSerNumList());
				tempProSel.addOneInfo(info);
			}
			return selectedMap;
		}

	}

	public static List<InvoiInvs> toInvoiInvs(OrderHashMap<Long, ProductSelected> invs, int type) {
		List<InvoiInvs> invoiInvs = new ArrayList<InvoiInvs>();
		if (invs != null) {
			// Keys are visited in keyList order, so the output follows that order, with entries of
			// one product kept together.
			Iterator<Long> invIds = invs.keyList().iterator();
			// Ids start at the current epoch milliseconds and increase by one per entry, so they
			// are distinct within one call. A start of 1000 with three entries gives 1000, 1001
			// and 1002.
			long nextId = System.currentTimeMillis();
			while (invIds.hasNext()) {
				ProductSelected tempSel = invs.get(invIds.next());

				for (ProductSelected.SelectInfo e : tempSel.getInfoList()) {
					InvoiInvs invoiInv = new InvoiInvs();
					invoiInv.setId(nextId++);
					// Both the remote and the local inventory id are set to the product's id.
					invoiInv.setInvId(tempSel.getProduct().getId());
					invoiInv.setLocalInvId(tempSel.getProduct().getId());
					// The count must be a numeric string, because new BigDecimal throws on null or
					// non-numeric input.
					invoiInv.setQty(new BigDecimal(e.getSelectCounts()));
					// Only type 0 carries price and amount, and other types get null for both.
					if (0 == type) {
						invoiInv.setPrice(DecimalUtils.toBigDecimal(e.getSelectPrice()));
						invoiInv.setAmount(DecimalUtils.toBigDecimal(e.getSelectAmount()));
					} else {
						invoiInv.setPrice(null);
						invoiInv.setAmount(null);
					}

					// A missing location falls back to id 1.
					if (e.getLocationId() == null) {
						invoiInv.setLocationId(1L);
					} else {
						invoiInv.setLocationId(e.getLocationId());
					}
					invoiInv.setLocationName(e.getLocationName());
					invoiInv.setUnit(e.getUnit());
					// A null skuId stays null, but since toSelectedMap turns a missing skuId into
					// 0, a round trip yields "0".
					invoiInv.setSkuId(e.getSkuId() == null ? null : String.valueOf(e.getSkuId()));
					invoiInv.setSkuName(e.getSkuName());

					Inventory asInventory = tempSel.getProduct();
					
					// serial-numbered products get their own copy carrying this entry's serial numbers
					if (asInventory.getIsSerNum() == 1) {
						Inventory copy = (Inventory) asInventory.clone();
						copy.setSerNumList(e.getSerialNumList());
						invoiInv.setInventory(copy);
					} else {
						// Entries without serial numbers share the one Inventory instance, so
						// changing it affects every entry for that product.
						invoiInv.setInventory(asInventory);
					}

					invoiInvs.add(invoiInv);

				}

			}
		}
		return invoiInvs;
	}

}
