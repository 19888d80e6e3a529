/*
 * Turns assist data between the server's JSON and local Assist rows, in three separate static
 * steps. parseAssistResponse reads a download response into new Assist objects that do not yet
 * have a local identity. toUploadAssists builds the upload payload, and it asks AssistManager for
 * each parent's server id. parseSuccessResults reads the server's per-row answer to an upload,
 * which AssistManager.updateAfterSync then writes back to the database.
 */
package com.dornemex.youshang.android.scm.business.assist;

import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.assist.Assist;
import com.dornemex.youshang.android.scm.model.invsa.SuccessResult;
import com.dornemex.youshang.android.scm.model.assist.UploadAssist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述：辅助资料实体转换
 * </p>
 */
public class AssistConverter {

	/**
	 * 下载辅助资料
	 */
	@SneakyThrows
	public static List<Assist> parseAssistResponse(RemoteResponse response) {
		// A null or unsuccessful response aborts the whole parse; the server's return message is
		// appended only when a response object exists.
		if (null == response || !response.isSuccess()) {
			throw new YSException("下载assist响应错误" + (null == response ? "" : response.getReturnMsg()));
		}
		// A missing data object or a missing "list" yields an empty list, not null, so
		// AssistManager.process falls back to super.process instead of merging.
		JSONObject object = response.getRequiredDataObject();
		if (object == null) {
			return new ArrayList<Assist>();
		}
		JSONArray array = object.optJSONArray("list");
		if (null == array)
			return new ArrayList<Assist>();
		List assists = new ArrayList();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Temporary local ids run consecutively from the current time in milliseconds; for
		// example, a start value of 1000 with three entries gives ids 1000, 1001 and 1002.
		long tempId = System.currentTimeMillis();
		for (int i = 0; i < array.length(); i++) {
			Assist assist = new Assist();
			JSONObject obj = array.optJSONObject(i);
			assist.setId(tempId++);
			// The server's assistId becomes fid. The parentId read below is still the server's
			// parent id, and saveOrMerge later maps it to a local id with getLocalIdByFid.
			assist.setFid(obj.optLong("assistId"));
			assist.setName(obj.optString("name"));
			assist.setTypeNumber(obj.optString("typeNumber"));
			assist.setSortIndex(obj.optInt("sortIndex"));
			assist.setCoId(obj.optLong("coId"));
			// A missing createDate falls back to 0, which gives the epoch instead of null;
			// modifyTime and syncTime below work the same way.
			assist.setCreateDate(new Date(obj.optLong("createDate", 0L)));
			assist.setDetail(obj.optString("detail"));
			assist.setEsbId(obj.optLong("esbId"));
			assist.setLevel(obj.optInt("level"));
			assist.setModifyName(StringUtil.nullToEmpty(obj
					.optString("modifyName")));
			assist.setParentId(obj.optLong("parentId"));
			assist.setRemark(StringUtil.nullToEmpty(obj.optString("remark")));
			assist.setRemoteModifyTime(new Date(obj.optLong("modifyTime", 0L)));
			assist.setSyncTime(new Date(obj.optLong("syncTime", 0L)));
			assist.setUserName(StringUtil.nullToEmpty(obj.optString("userName")));
			assist.setState(obj.optInt("status", 0));
			// Every downloaded entry gets dataType 1, and the merge and disable logic in
			// AssistManager branches on this value.
			assist.setDataType(1);
			assists.add(assist);
		}
		return assists;
	}

	/**
	 * 转换为上传的新的辅助资料
	 */
	public static List<UploadAssist> toUploadAssists(List<Assist> assists) {
		if (null == assists) {
			return new ArrayList<UploadAssist>();
		}
		List<UploadAssist> uploadAssists = new ArrayList<UploadAssist>();
		AssistManager assistManager = (AssistManager) BizFactory
				.getDao(BizFactory.BizType.ASSIST);
		for (Assist assist : assists) {
			UploadAssist uploadAssist = new UploadAssist();
			// The local id is sent as tempId so that the server echoes it back in successList,
			// which lets updateAfterSync find the row again.
			uploadAssist.setTempId(assist.getId());
			uploadAssist.setOnlineId(assist.getFid() == null ? 0L : assist
					.getFid());
			uploadAssist.setLevel(assist.getLevel());
			uploadAssist.setName(assist.getName());
			uploadAssist.setParentId(assist.getParentId());
			uploadAssist.setTypeNumber(assist.getTypeNumber());
			uploadAssist.setState(assist.getState());
			uploadAssist.setSortIndex(assist.getSortIndex());
			// The parent's local id is translated to its server id, and -1 is sent when no value
			// is found, for example for a top-level row with parentId 0 that has no matching
			// record.
			Long parentFid = assistManager.getFidById(assist.getParentId());
			if (null == parentFid) {
				parentFid = -1L;
			}
			uploadAssist.setParentFid(parentFid);

			uploadAssists.add(uploadAssist);
		}

		return uploadAssists;
	}

	public static List<SuccessResult> parseSuccessResults(JSONObject response)
			throws JSONException {
		// A null response returns null, but a missing or empty successList returns an empty list.
		if (null == response)
			return null;

		JSONArray jarr = response.optJSONArray("successList");

		if (null != jarr && jarr.length() != 0) {
			List<SuccessResult> sresultList = new ArrayList<SuccessResult>();
			for (int i = 0; i < jarr.length(); i++) {
				SuccessResult result = new SuccessResult();
				JSONObject jobj = jarr.getJSONObject(i);
				// tempId is read with getLong, so an element without it throws JSONException and
				// aborts the whole parse; the other fields default to 0 through the opt getters.
				result.setTempId(jobj.getLong("tempId"));
				result.setOnlineId(jobj.optLong("onlineId"));
				result.setSortIndex(jobj.optInt("sortIndex"));
				result.setState(jobj.optInt("state"));
				sresultList.add(result);
			}
			return sresultList;
		} else {
			return new ArrayList<SuccessResult>();
		}
	}
}
