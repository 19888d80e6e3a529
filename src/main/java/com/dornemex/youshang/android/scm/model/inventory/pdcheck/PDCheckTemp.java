/*
 * Keeps one shared object per process for a stock-count draft: the in-memory selection map set by
 * callers, and two display switches saved in the default SharedPreferences. getInstance creates it
 * on first use. release drops the map and the instance, so the next getInstance builds a new one,
 * while the saved switches remain.
 */
package com.dornemex.youshang.android.scm.model.inventory.pdcheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornemex.youshang.android.scm.common.OrderHashMap;

/**
 * 盘点暂存单
 * 
 */
public class PDCheckTemp {

	private Context mContext;
	private SharedPreferences sp;
	private static byte[] mLock = new byte[0];
	private static volatile PDCheckTemp mInstance = null;
	private OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> selectedMap;

	private PDCheckTemp(Context context) {
		super();
		mContext = context;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static PDCheckTemp getInstance(Context context) {
		if (mInstance != null) {
			return mInstance;
		} else {
			// Checks again under the lock so that two threads that both saw null create only one
			// instance; only the first caller's context is kept.
			synchronized (mLock) {
				if (mInstance == null) {
					mInstance = new PDCheckTemp(context);
				}
			}
			return mInstance;
		}
	}

	public void setSelectedMap(OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> selectedMap) {
		this.selectedMap = selectedMap;
	}

	public OrderHashMap<Long, OrderHashMap<String, PDCheckItem>> getSelectedMap() {
		return this.selectedMap;
	}
	
	//是否显示商品图片
	public void isShowProductImage(boolean isShow) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("pd_img_show", isShow);
		// commit writes synchronously before it returns.
		editor.commit();
	}
	public boolean getIsShowProductImage(){
		return sp.getBoolean("pd_img_show", true);
	}
	
	//默认显示所有商品
	public void isShowZeroInventory(boolean isShow){
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("pd_zero_inventory_show", isShow);
		editor.commit();
	}
	public boolean getIsShowZeroInventory(){
		return sp.getBoolean("pd_zero_inventory_show", true);
	}

	public void release() {
		selectedMap = null;
		mInstance = null;
	}

}
