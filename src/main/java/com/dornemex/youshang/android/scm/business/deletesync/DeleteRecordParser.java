/*
 * Turns the JSON array of deletion notices from the server into DeleteRecord objects wrapped in a
 * SoftReference, stamping each with the current service id. A null array yields an empty list
 * rather than null.
 */
package com.dornemex.youshang.android.scm.business.deletesync;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述 删除统计表记录解析类
 * 
 */
public class DeleteRecordParser {

	/***
	 * 解析删除统计表数据
	 */
	public static SoftReference<List<DeleteRecord>> parseDeleteRecords(JSONArray orderArray)
			throws YSException {
		SoftReference<List<DeleteRecord>> orderList = null;
		if (orderArray != null) {
			List<DeleteRecord> orderDatas = new ArrayList<DeleteRecord>();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			try {
				// Each element must carry id, type and modifyRemoteTime; a missing or mistyped key
				// throws, and the whole batch is discarded rather than returned as a partial list.
				for (int j = 0; j < orderArray.length(); j++) {
					DeleteRecord order = new DeleteRecord();
					JSONObject obj = orderArray.getJSONObject(j);
					order.setCompanyId(YSApplication.getServiceId());
					order.setFid(obj.getLong("id"));
					order.setType(obj.getInt("type"));
					order.setModifyRemoteTime(obj.getLong("modifyRemoteTime"));
					orderDatas.add(order);
				}
			} catch (JSONException e) {
				// The message keeps the JSONException text, but the cause passed on is that
				// exception's own cause, which may be null.
				throw new YSException(e.toString(), e.getCause());
			}
			orderList = new SoftReference<List<DeleteRecord>>(orderDatas);
		} else {
			orderList = new SoftReference<List<DeleteRecord>>(
					new ArrayList<DeleteRecord>());
		}
		return orderList;
	}
}
