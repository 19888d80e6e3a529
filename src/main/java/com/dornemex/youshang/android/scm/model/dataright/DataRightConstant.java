/*
 * String codes for the kinds of creator-scoped data rights, plus the column names used when
 * querying rights.
 */
package com.dornemex.youshang.android.scm.model.dataright;

/**
 * The type codes are distinct powers of two (1, 2, 4, 8, 16, 32) kept as strings. TYPE_USER_NAME
 * is 8 and TYPE_PRODUCT is 16, which is not their declaration order.
 */
public class DataRightConstant {

	/**
	 * 创建者仓库
	 */
	public static final String TYPE_LOCATION="1";
	
	/**
	 * 创建者客户
	 */
	public static final String TYPE_CUSTOMER="2";
	
	/**
	 * 创建者供应商
	 */
	public static final String TYPE_SUPPLIER="4";
	
	/**
	 * 创建者商品
	 */
	public static final String TYPE_PRODUCT="16";
	
	/**
	 * 创建者名称
	 */
	public static final String TYPE_USER_NAME="8";
	
	/**
	 * 创建者账户
	 */
	public static final String TYPE_ACCOUNT="32";

	public static final String COLUMN_TYPE="type";
	public static final String COLUMN_STATE="state";
	/**
	 * These four names match DataRight's field names, which ORMLite uses as column names by
	 * default.
	 */
	public static final String COLUMN_ITEM_CLASS_ID="itemClassId";
	public static final String COLUMN_ITEM_ID="itemId";
	public static final String COLUMN_LOCAL_ITEM_ID="localItemId";
	public static final String COLUMN_NAME="name";
	public static final String COLUMN_RIGHTS="rights";
	public static final String COLUMN_RIGHT_STATE="rightSate";
}
