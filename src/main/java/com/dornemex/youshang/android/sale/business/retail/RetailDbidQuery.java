/*
 * Asks the login API for the retail database id bound to the current service id, sending action
 * "queryData" and businessType "getBindDbid", and returns fetch's response as is.
 */
package com.dornemex.youshang.android.sale.business.retail;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;

import java.util.HashMap;
import java.util.Map;

public class RetailDbidQuery extends RemoteRequest {

    public RemoteResponse queryBindDbid() {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("siId", YSApplication.getServiceId());
        param.put("action", "queryData");
        param.put("businessType", "getBindDbid");
        return fetch("/api/loginApi.do", param);
    }

}
