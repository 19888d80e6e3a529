/*
 * Builds report queries for the remote service and decodes their JSON replies. Each query method
 * fills two maps: one with the service instance id, the queryData action and a businessType that
 * picks the report, the other with that report's filters. Both maps go with the caller's callback
 * to the inherited request call on the same API path. Replies can be turned into typed objects
 * with parseJson and a target Type.
 */
package com.dornemex.youshang.android.scm.ui.report.online.request;

import com.google.gson.Gson;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.BaseRemoteApi;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ReportApi extends BaseRemoteApi {

    /**
     * One Gson instance per ReportApi, reused by every parseJson call.
     */
    private Gson gson = new Gson();

    /**
     * Fund report sends a date range plus page and rows; the int arguments are boxed into the
     * Object map as Integer.
     */
    public void queryFundReport(String startTime, String endTime, int page, int rows, RemoteCallback callBack) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("siId", YSApplication.getServiceId());
        parames.put("action", "queryData");
        parames.put("businessType", "receiveAndPay");

        Map<String, Object> data = new HashMap<>();
        data.put("startDate", startTime);
        data.put("endDate", endTime);
        data.put("page", page);
        data.put("rows", rows);

        request("/api/loginApi.do", parames, data, callBack);
    }

    /**
     * Profit ranking adds orderField and orderType to the date and paging filters; both strings
     * are put in as given, null included.
     */
    public void queryProfitRank(String startTime, String endTime, int page, int rows, String orderField, String orderType, RemoteCallback callBack) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("siId", YSApplication.getServiceId());
        parames.put("action", "queryData");
        parames.put("businessType", "profitRank");

        Map<String, Object> data = new HashMap<>();
        data.put("startDate", startTime);
        data.put("endDate", endTime);
        data.put("page", page);
        data.put("rows", rows);
        data.put("orderField", orderField);
        data.put("orderType", orderType);

        request("/api/loginApi.do", parames, data, callBack);
    }

    /**
     * Same filters as queryProfitRank, differing only in the saleRank business type.
     */
    public void querySaleRank(String startTime, String endTime, int page, int rows, String orderField, String orderType, RemoteCallback callBack) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("siId", YSApplication.getServiceId());
        parames.put("action", "queryData");
        parames.put("businessType", "saleRank");

        Map<String, Object> data = new HashMap<>();
        data.put("startDate", startTime);
        data.put("endDate", endTime);
        data.put("page", page);
        data.put("rows", rows);
        data.put("orderField", orderField);
        data.put("orderType", orderType);

        request("/api/loginApi.do", parames, data, callBack);
    }

    /**
     * Home report sends only the date range, with no paging or ordering keys.
     */
    public void queryHomeReport(String startTime, String endTime, RemoteCallback callBack) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("siId", YSApplication.getServiceId());
        parames.put("action", "queryData");
        parames.put("businessType", "indexReport"); // 首页

        Map<String, Object> data = new HashMap<>();
        data.put("startDate", startTime);
        data.put("endDate", endTime);

        request("/api/loginApi.do", parames, data, callBack);
    }

    /**
     * Stock distribution sends no date keys; it only pages and sorts.
     */
    public void queryStockDistribution(int page, int rows, String orderField, String orderType, RemoteCallback callBack) {
        Map<String, Object> parames = new HashMap<>();
        parames.put("siId", YSApplication.getServiceId());
        parames.put("action", "queryData");
        parames.put("businessType", "stockDistribution");

        Map<String, Object> data = new HashMap<>();
        data.put("page", page);
        data.put("rows", rows);
        data.put("orderField", orderField);
        data.put("orderType", orderType);
        request("/api/loginApi.do", parames, data, callBack);
    }

    /**
     * Returns null instead of throwing when Gson fails, after printing the stack trace, so callers
     * must null-check. T is inferred at the call site and the cast is unchecked, so asking for the
     * wrong type fails with ClassCastException where the result is assigned, outside this try.
     * Example: parseJson(body, ReportSaleResult.class) yields a ReportSaleResult or null.
     */
    public <T> T parseJson(String response, Type clazz) {
        T result = null;
        try {
            result = gson.fromJson(response, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
