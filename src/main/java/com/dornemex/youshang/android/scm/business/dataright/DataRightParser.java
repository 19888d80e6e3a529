/*
 * Returns the DataRight list from "rights", first applying the "rightSate" switches to
 * DataRightSettings; a null object gives null and changes no switch.
 */
package com.dornemex.youshang.android.scm.business.dataright;

import com.dornemex.youshang.android.scm.common.JacksonUtils;
import com.dornemex.youshang.android.scm.model.dataright.DataRight;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataRightParser {

	public static List<DataRight> parseDataRights(JSONObject resultJson) {
		if (resultJson == null) {
			return null;
		}
		JSONArray data = resultJson.optJSONArray("rights");
		DataRightSettings.applySwitches(resultJson.optJSONArray("rightSate"));
		return JacksonUtils.toList(data, DataRight.class);
	}
}
