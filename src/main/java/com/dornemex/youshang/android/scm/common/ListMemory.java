/*
 * Holds sorted list data in static fields chosen by Type. Product and selected-product lists are
 * held through SoftReferences, so the collector may clear them under memory pressure, while
 * customer and supplier lists are held strongly. save stores a null list as an empty one, so reset
 * leaves an empty list rather than null.
 */
package com.dornemex.youshang.android.scm.common;

import com.dornemex.youshang.view.sortview.SortModel;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据缓存
 */
public class ListMemory {

	public enum Type {

		PRODUCT, PRODUCT_SELECTED, CUSTOMER, SUPPLIER,
	};

	private static SoftReference<List<SortModel>> productList = new SoftReference<List<SortModel>>(
			null);

	private static SoftReference<List<SortModel>> selectedProductList = new SoftReference<List<SortModel>>(
			null);

	private static List<SortModel> customerList = new ArrayList<SortModel>();

	private static List<SortModel> supplierList = new ArrayList<SortModel>();

	public static void save(List<SortModel> list, Type type) {
		if (list == null) {
			list = new ArrayList<SortModel>();
		}
		if (Type.PRODUCT.equals(type)) {
			productList = new SoftReference<List<SortModel>>(list);
		} else if (Type.PRODUCT_SELECTED.equals(type)) {
			selectedProductList = new SoftReference<List<SortModel>>(list);
		} else if (Type.CUSTOMER.equals(type)) {
			customerList = list;
		} else if (Type.SUPPLIER.equals(type)) {
			supplierList = list;
		}
	}

	public static void reset(Type type) {
		save(null, type);
	}

}
