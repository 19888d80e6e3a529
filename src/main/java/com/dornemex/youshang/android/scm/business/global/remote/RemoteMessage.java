package com.dornemex.youshang.android.scm.business.global.remote;

import org.json.JSONArray;

/**
 * A message from the cloud whose data holds named JSON arrays.
 */
public interface RemoteMessage {

	JSONArray getArrayByKey(String key);
}
