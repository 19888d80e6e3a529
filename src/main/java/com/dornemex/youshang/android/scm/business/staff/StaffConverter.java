/*
 * Converts staff data between the server's JSON and local models. parseStaffs turns a downloaded
 * array into Staff objects, and toUploadStaffs flattens local Staff rows into UploadStaff entries
 * for a commit. parseSuccessResults reads the per-row success list that the server returns after a
 * commit. Missing input gives an empty list rather than null, and a malformed JSON entry is
 * rethrown as YSException.
 */
package com.dornemex.youshang.android.scm.business.staff;

import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.staff.SuccessResult;
import com.dornemex.youshang.android.scm.model.staff.UploadStaff;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffConverter {

    /**
     * The list comes wrapped in a SoftReference, so callers should read it promptly. A null array
     * gives an empty list.
     */
    public static SoftReference<List<Staff>> parseStaffs(JSONArray staffs) {
        if (staffs == null) {
            return new SoftReference<List<Staff>>(new ArrayList<Staff>());
        }
        List<Staff> dataList = new ArrayList<Staff>();
        JSONObject o;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            for (int i = 0; i < staffs.length(); i++) {
                Staff staff = new Staff();
                o = staffs.getJSONObject(i);
                // The keys id, number, name, modifyTime and isDelete are all required. One missing
                // key throws JSONException, which stops the whole parse and discards the rows read
                // so far.
                staff.setFid(o.getLong("id"));
                staff.setNumber(o.getString("number"));
                staff.setName(o.getString("name"));
                staff.setModifyRemoteTime(o.getLong("modifyTime"));
                staff.setIsDelete(o.getInt("isDelete"));
                dataList.add(staff);
            }

        } catch (JSONException e) {
            throw new YSException(e.toString(), e.getCause());
        }

        return new SoftReference<List<Staff>>(dataList);
    }

    public static List<UploadStaff> toUploadStaffs(List<Staff> staffs) {
        List<UploadStaff> uplist;
        if (staffs == null) {
            uplist = new ArrayList<UploadStaff>();
        } else {
            uplist = new ArrayList<UploadStaff>();
            for (Staff staff : staffs) {
                UploadStaff us = new UploadStaff();
                // The local id goes out as tempId, which markSynced later matches against the id
                // column. A row with no fid is sent with onlineId 0.
                us.setTempId(staff.getId());
                us.setOnlineId(staff.getFid() == null ? 0L : staff.getFid());
                us.setNumber(staff.getNumber());
                us.setName(staff.getName());
                // Rows with dataType 0 always send state 0, and other rows send their stored
                // state.
                us.setState(staff.getDataType() == 0 ? 0 : staff.getState());
                uplist.add(us);
            }
        }
        return uplist;

    }

    /**
     * 提交员工成功之后
     */
    public static List<SuccessResult> parseSuccessResults(JSONObject dataObj) throws YSException {
        List<SuccessResult> list;
        // A null dataObj, a missing successList, or a value that is not an array each give an
        // empty list.
        if (dataObj != null && dataObj.has("successList")) {
            JSONArray array = dataObj.optJSONArray("successList");
            JSONObject o;
            if (array == null) {
                list = new ArrayList<>();
            } else {
                list = new ArrayList<>();
                try {
                    for (int i = 0; i < array.length(); i++) {
                        SuccessResult sr = new SuccessResult();
                        o = array.getJSONObject(i);
                        // tempId is required, while onlineId, modifyTime and state fall back to 0
                        // when absent.
                        sr.setTempId(o.getLong("tempId"));
                        sr.setOnlineId(o.optLong("onlineId"));
                        sr.setModifyTime(o.optLong("modifyTime", 0));
                        sr.setState(o.optInt("state"));
                        list.add(sr);
                    }
                } catch (JSONException e) {
                    throw new YSException(e.toString(), e.getCause());
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }


}
