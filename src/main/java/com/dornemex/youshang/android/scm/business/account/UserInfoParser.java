package com.dornemex.youshang.android.scm.business.account;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the account set's users (findAllUser) into a map from user id to user name.
 */
public class UserInfoParser {

	public static Map<String, String> parse(JSONObject data) {
		Map<String, String> users = new HashMap<String, String>();
		JSONArray list = data.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject user = list.optJSONObject(i);
				if (user != null) {
					users.put(user.optString("userId"), user.optString("userName"));
				}
			}
		}
		return users;
	}
}
