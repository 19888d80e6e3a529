/*
 * Fetches all users through RemoteLoginClient.queryAllUsers and turns the response's data object
 * into a string map with UserInfoParser.
 */
package com.dornemex.youshang.android.scm.business.account;

import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLoader {

    public static Map<String, String> loadUserInfo() throws YSException, JSONException {
        RemoteLoginClient client = new RemoteLoginClient();
        RemoteResponse response = client.queryAllUsers();
        // A missing response, a failed response and a missing data object all raise the same
        // message-less YSException.
        if (null == response || !response.isSuccess()) {
            throw new YSException();
        }
        JSONObject result = response.getRequiredDataObject();
        if (null == result) {
            throw new YSException();
        }
        return UserInfoParser.parse(result);
    }

}
