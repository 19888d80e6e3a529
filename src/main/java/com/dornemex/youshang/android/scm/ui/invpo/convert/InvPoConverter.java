/*
 * Converts between purchase-order data and purchase-bill data, and between order entries and the
 * product-selection map used for editing. toInvPu copies an InvPo2's header into a fresh InvPu2
 * and hands the entry list to toInvPuEntries. buildSelectedMap groups order entries by inventory
 * id into ProductSelected records, and toInvPoEntries rebuilds entries from such a map. Numbers
 * travel through the map as plain strings and are parsed back with new BigDecimal, so the two map
 * methods round-trip. Every generated id comes from the clock at call time.
 */
package com.dornemex.youshang.android.scm.ui.invpo.convert;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.sdk.common.util.DecimalUtils;
import com.dornemex.youshang.android.scm.common.OrderHashMap;
import com.dornemex.youshang.android.scm.model.invpo.InvPo2;
import com.dornemex.youshang.android.scm.model.invpo.InvPoEntry2;
import com.dornemex.youshang.android.scm.model.invpu.InvPu2;
import com.dornemex.youshang.android.scm.model.invpu.InvPuEntry2;
import com.dornemex.youshang.android.scm.ui.view.ProductSelected;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class InvPoConverter {


	/**
	 * A null order yields null. The new bill is unchecked, with data type 0 and state 0, and takes
	 * the current date and time as its creation and modify times.
	 */
	public static InvPu2 toInvPu(InvPo2 invPo) {
		if (invPo == null) {
			return null;
		}

		InvPu2 invPu = new InvPu2();
		
		invPu.setId(System.currentTimeMillis());
		invPu.setTempId(invPo.getTempId());
		invPu.setBillType(invPo.getBillType());
		
		invPu.setCreateDate(DateUtils.getCurrentDate());
		invPu.setAmount(invPo.getAmount());
		invPu.setBuName(invPo.getBuName());
		invPu.setBuId(invPo.getBuId());
		invPu.setDesc(invPo.getDesc());
		invPu.setTransType(invPo.getTransType());
		invPu.setAmount(invPo.getAmount());
		invPu.setTotalAmount(invPo.getTotalAmount());
		invPu.setIsCheck(0);
		invPu.setCheckName("");
		invPu.setEmpId(invPo.getEmpId());
		invPu.setDataType(0);
		invPu.setState(0);
		invPu.setFdbId(invPo.getFdbId());
		invPu.setModifyTime(Calendar.getInstance().getTime());
		invPu.setDisAmount(invPo.getDisAmount());
		invPu.setDisRate(invPo.getDisRate());
		// Entries are converted with isReturn true only when the order's trans type is exactly
		// 150502L.
		invPu.setInvPuEntryList(toInvPuEntries(invPo.getInvPuEntryList(),
				invPo.getTransType() == 150502L));
		return invPu;
	}

	/**
	 * Returns null for a null list and an empty list for an empty one. Each entry must carry a
	 * non-null inventory, because its id is read directly. Ids count up from the current millis,
	 * so three entries starting at time T get T, T+1 and T+2.
	 */
	public static List<InvPuEntry2> toInvPuEntries(List<InvPoEntry2> entries,
			boolean isReturn) {
		List<InvPuEntry2> invPuEntries = null;
		if (entries != null) {
			invPuEntries = new ArrayList<InvPuEntry2>(entries.size());
			InvPuEntry2 invPuEntry = null;
			long id = System.currentTimeMillis();
			for (InvPoEntry2 entry : entries) {
				invPuEntry = new InvPuEntry2();
				invPuEntry.setId(id++);
				invPuEntry.setInventory(entry.getInventory());
				invPuEntry.setInvId(entry.getInventory().getId());
				// Qty, price, discount rate and tax rate go through DecimalUtils.nullToZero, while
				// the remaining amount and tax fields are copied unchanged.
				invPuEntry.setQty(DecimalUtils.nullToZero(entry.getQty()));
				invPuEntry.setPrice(DecimalUtils.nullToZero(entry.getPrice()));
				invPuEntry.setAmount(entry.getAmount());
				invPuEntry.setDisAmount(entry.getDisAmount());
				invPuEntry.setLocationId(entry.getLocationId());
				invPuEntry.setLocationName(entry.getLocationName());
				// Every entry gets the same trans type, chosen by isReturn and not by the source
				// entry.
				invPuEntry.setTransType(isReturn ? 150502L : 150501L);
				invPuEntry.setUnit(entry.getUnit());
				invPuEntry.setSkuId(entry.getSkuId());
				invPuEntry.setSkuName(entry.getSkuName());
				invPuEntry.setDisRate(DecimalUtils.nullToZero(entry.getDisRate()));
				invPuEntry.setTax(entry.getTax());
				invPuEntry.setTaxPrice(entry.getTaxPrice());
				invPuEntry.setTaxAmount(entry.getTaxAmount());
				invPuEntry.setTaxRate(DecimalUtils.nullToZero(entry.getTaxRate()));
				invPuEntry.setDesc(entry.getDesc());
				invPuEntries.add(invPuEntry);
			}
		}
		return invPuEntries;
	}

	/**
	 * Entries sharing an invId merge under one key. For example, entries for inventory 5, 7 and
	 * then 5 give keys 5 and 7, with key 5 holding two SelectInfo records. The product is taken
	 * from the first entry for each id. A null list gives an empty map.
	 */
	public static OrderHashMap<Long, ProductSelected> buildSelectedMap(
			List<InvPoEntry2> entries) {
		if (entries == null) {
			return new OrderHashMap<Long, ProductSelected>();
		}
		ProductSelected selected = null;
		ProductSelected.SelectInfo info = null;
		OrderHashMap<Long, ProductSelected> map = new OrderHashMap<Long, ProductSelected>();
		for (InvPoEntry2 entry : entries) {
			if (map.containsKey(entry.getInvId())) {

				selected = map.get(entry.getInvId());
			} else {

				selected = new ProductSelected();
				selected.setProduct(entry.getInventory());
				map.put(entry.getInvId(), selected);
			}
			info = new ProductSelected.SelectInfo(entry.getLocationId(),
					entry.getSkuId(), entry.getSkuName());
			info.setLocationName(entry.getLocationName());
			info.setDisAmount(entry.getDisAmount());
			info.setDisRate(entry.getDisRate());
			info.setFentryId(entry.getEntryId());
			// Amount, qty and price must be non-null here, because toPlainString is called on them
			// directly. They are stored as strings for the selection UI.
			info.setSelectAmount(entry.getAmount().toPlainString());
			info.setSelectCounts(entry.getQty().toPlainString());
			info.setSelectPrice(entry.getPrice().toPlainString());
			info.setUnit(entry.getUnit());
			info.setTaxPrice(DecimalUtils.toBigDecimal(entry.getTaxPrice()));
			info.setTax(entry.getTax());
			info.setTaxRate(entry.getTaxRate());
			info.setDesc(entry.getDesc());
			selected.addOneInfo(info);
		}
		return map;
	}

	/**
	 * Emits one entry per SelectInfo, walking keys in keyList order and each product's infos in
	 * list order. Ids count up from the current millis across the whole output. A null map yields
	 * an empty list, never null.
	 */
	public static List<InvPoEntry2> toInvPoEntries(
			OrderHashMap<Long, ProductSelected> map, boolean isReturn) {
		List<InvPoEntry2> list = new ArrayList<InvPoEntry2>();

		if (map != null) {
			ProductSelected selected = null;
			InvPoEntry2 entry2 = null;
			Iterator<Long> iterator = map.keyList().iterator();
			long id = System.currentTimeMillis();
			while (iterator.hasNext()) {

				selected = map.get(iterator.next());

				for (ProductSelected.SelectInfo info : selected.getInfoList()) {

					entry2 = new InvPoEntry2();
					entry2.setId(id++);
					entry2.setInventory(selected.getProduct());
					entry2.setInvId(selected.getProduct().getId());
					// The stored strings must be valid decimal text, or the BigDecimal constructor
					// throws NumberFormatException.
					entry2.setQty(new BigDecimal(info.getSelectCounts()));
					entry2.setPrice(new BigDecimal(info.getSelectPrice()));
					entry2.setAmount(new BigDecimal(info.getSelectAmount()));
					entry2.setDisAmount(info.getDisAmount());
					entry2.setLocationId(info.getLocationId());
					entry2.setDisRate(info.getDisRate());
					entry2.setLocationName(info.getLocationName());
					entry2.setTransType(isReturn ? 150502L : 150501L);
					// Inout is -1 for returns and 1 otherwise, mirroring the trans type choice.
					entry2.setInout(isReturn ? -1 : 1);
					entry2.setSkuId(info.getSkuId());
					entry2.setSkuName(info.getSkuName());
					entry2.setEntryId(info.getFentryId());
					entry2.setDesc(info.getDesc());

					// The unit and main unit id are set only when a unit exists, so they keep the
					// entry's defaults otherwise.
					if (info.getUnit() != null) {
						entry2.setMainUnitId(info.getUnit().getId());
						entry2.setUnit(info.getUnit());
					}

					// A missing tax price is written as the string "0".
					entry2.setTaxPrice(info.getTaxPrice() == null ? BigDecimal.ZERO.toPlainString() : info.getTaxPrice().toPlainString());
					entry2.setTax(info.getTax());
					entry2.setTaxRate(info.getTaxRate());
					list.add(entry2);
				}

			}
		}
		return list;
	}

}
