/*
 * Builds and sends the member-service calls to the REST endpoint. Each call reads the access token
 * and dbid from the SaleSession singleton, places dbid, method, ts, appid and access_token in a
 * header map, and sends a Gson-serialised request object as the body. Most methods post
 * asynchronously through postRequestWithRetry and report to a JsonResponseHandler. listMembers and
 * getMobileByWechatCode instead call fetchJson and return the parsed result directly. The
 * asynchronous methods first check that both the token and the dbid are present. If either is
 * missing, they report onFailure with the store-binding message and send nothing.
 */
package com.dornemex.youshang.android.sale.business.member2;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.youshang.android.sale.R;
import com.dornemex.youshang.android.sale.common.session.SaleSession;
import com.dornemex.youshang.android.sale.model.memberretail.EditPwdReq;
import com.dornemex.youshang.android.sale.model.memberretail.MemberListPosReq;
import com.dornemex.youshang.android.sale.model.memberretail.MemberListReq;
import com.dornemex.youshang.android.sale.model.memberretail.MemberPosReq;
import com.dornemex.youshang.android.sale.model.memberretail.RechargeReq;
import com.dornemex.youshang.android.sale.model.retail.RetailResponse;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.remote.JsonResponseHandler;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.common.GsonUtils;
import com.dornemex.youshang.android.scm.common.exception.YSException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberRemoteApi extends RemoteRequest {

    private static final String logTag = MemberRemoteApi.class.getSimpleName();

    /**
     * Source of per-instance request ids, starting at 0. getAndIncrement is atomic, so concurrent
     * calls on one instance get distinct ids.
     */
    private AtomicLong requestCounter = new AtomicLong();

    /**
     * 获取支持POS同步的会员列表（分页）
     *
     * @param pageIndex 获取第n页
     * @param pageSize  一页中显示的数据个数
     * @param skey      快捷查询关键字
     * @return 请求id，未绑定门店时为null
     */
    public Long listPosMembers(int pageIndex, int pageSize, String skey, JsonResponseHandler responseHandler) {
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        // Empty-token or empty-dbid guard shared by the asynchronous calls. The handler gets a
        // null first argument and a YSException carrying the localised tip, and null is returned
        // in place of a request id.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return null;
        }

        Map<String, Object> header = new HashMap<>();
        // 访问账套的id
        header.put("dbid", dbid);
        header.put("method", "jdy.member.mbBaseInfoService.listpos");
        // ts is the current epoch time in milliseconds and is taken anew for every request.
        header.put("ts", System.currentTimeMillis());
        header.put("appid", "APP_ID_PLACEHOLDER");
        header.put("access_token", token);

        MemberListPosReq memberListReq = new MemberListPosReq();
        memberListReq.setPageIndex(pageIndex);
        memberListReq.setPageSize(pageSize);
        memberListReq.setSkey(skey);

        String body = GsonUtils.toJson2(memberListReq);

        // The counter value is both passed to postRequestWithRetry and returned, so a caller can
        // match the handler's reply to this request.
        Long id = requestCounter.getAndIncrement();
        postRequestWithRetry(id, "https://api.store.example/openapi/rest", "", header, null, null, body, 1, responseHandler);

        return id;
    }

    /**
     * 根据id查询支持POS同步的会员
     *
     * @return 请求id，未绑定门店时为null
     */
    public Long findPosMember(String id, JsonResponseHandler responseHandler) {
        // The id parameter is the member id sent in the body, not the request id, which comes from
        // requestCounter.
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return null;
        }

        Map<String, Object> header = new HashMap<>();
        // 访问账套的id
        header.put("dbid", dbid);
        header.put("method", "jdy.member.mbBaseInfoService.findpos");
        header.put("ts", System.currentTimeMillis());
        header.put("appid", "APP_ID_PLACEHOLDER");
        header.put("access_token", token);

        MemberPosReq memberPosReq = new MemberPosReq();
        memberPosReq.setId(id);

        String body = GsonUtils.toJson2(memberPosReq);

        Long requestId = requestCounter.getAndIncrement();
        postRequestWithRetry(requestId, "https://api.store.example/openapi/rest", "", header, null, null, body, 1, responseHandler);

        return requestId;
    }

    /**
     * 获取会员列表（分页）
     *
     * @param pageIndex 获取第n页
     * @param pageSize  一页中显示的数据个数
     * @param skey      快捷查询关键字
     * @param mobile    手机号码查询
     */
    public RetailResponse listMembers(int pageIndex, int pageSize, String skey, String mobile) {
        // Has no token or dbid guard: whatever the session holds, possibly null, goes into the
        // header. fetchJson returns the JSON directly, so this method waits for the reply before
        // parsing.
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        Map<String, Object> header = new HashMap<>();
        // 访问账套的id
        header.put("dbid", dbid);
        header.put("method", "jdy.member.mbBaseInfoService.list");
        header.put("ts", System.currentTimeMillis());
        header.put("appid", "APP_ID_PLACEHOLDER");
        header.put("access_token", token);

        MemberListReq memberListReq = new MemberListReq();
        // The deleted flag is always set to 0, whatever the arguments.
        memberListReq.setDeleted(0);
        memberListReq.setPageIndex(pageIndex);
        memberListReq.setPageSize(pageSize);

        // skey and mobile are added only when non-empty, so they can be combined. Leaving both out
        // requests an unfiltered page.
        if (!TextUtils.isEmpty(skey)) {
            memberListReq.setSkey(skey);
        }

        // 按手机号码查询
        if (!TextUtils.isEmpty(mobile)) {
            MemberListReq.Info info = new MemberListReq.Info();
            info.setMobile(mobile);
            memberListReq.setInfo(info);
        }

        String body = GsonUtils.toJson2(memberListReq);

        // A null reply from fetchJson reaches parseMemberListResponse, which then returns an empty
        // RetailResponse with no success flag set.
        JSONObject result = fetchJson(requestCounter.getAndIncrement(), "https://api.store.example/openapi/rest", "", header, null, null, body,
                1);

        return MemberHelper.parseMemberListResponse(result);
    }


    /**
     * 根据微信授权码获取会员手机号码
     *
     * @param code 通过微信授权获取的code值
     * @return 会员手机号码，失败时为null
     */
    public String getMobileByWechatCode(String code) {

        // Sends {"weixin":{"code":code}} and waits for the reply through fetchJson.
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        Map<String, Object> header = new HashMap<>();
        // 访问账套的id
        header.put("dbid", dbid);
        header.put("method", "jdy.member.wechatmessageservice.activeOldMemberByCode");
        header.put("ts", System.currentTimeMillis());
        header.put("appid", "APP_ID_PLACEHOLDER");
        header.put("access_token", token);

        JSONObject wxJson = new JSONObject();
        JSONObject weixinJson = new JSONObject();
        try {
            weixinJson.put("code", code);
            wxJson.put("weixin", weixinJson);
            JSONObject responseJson = fetchJson(requestCounter.getAndIncrement(), "https://api.store.example/openapi/rest", "", header,
                    null, null, wxJson.toString(), 1);

            if (responseJson != null) {
                // getInt throws a JSONException when "result" is missing, and the catch below
                // turns that into a null return.
                int result = responseJson.getInt("result");
                if (result == 200) {
                    JSONObject dataJson = responseJson.getJSONObject("data");
                    // For result 200, the reply yields the mobile, or an empty string when data
                    // has no "mobile" key. Any other result code falls through to null.
                    return dataJson != null ? dataJson.optString("mobile", "") : null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加会员
     */
    public void addMember(Map<String, Object> data, JsonResponseHandler responseHandler) {
        // Unlike the list calls, the request goes out under logTag as its id, so callers get no id
        // to track it by.
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return;
        }

        // With null data, no request is sent and the handler is never called, so the caller gets
        // no callback at all.
        if (data != null) {
            Map<String, Object> header = new HashMap<>();
            header.put("dbid", dbid);
            header.put("method", "jdy.member.mbBaseInfoService.add");
            header.put("ts", System.currentTimeMillis());
            header.put("appid", "APP_ID_PLACEHOLDER");
            header.put("access_token", token);

            // The caller's entries are copied into a new HashMap, and that copy is what gets
            // serialised as the body.
            Set<Map.Entry<String, Object>> entrySet = data.entrySet();
            Iterator<Map.Entry<String, Object>> it = entrySet.iterator();
            Map<String, Object> m = new HashMap<>();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                m.put(entry.getKey(), entry.getValue());
            }

            String body = GsonUtils.toJson2(m);
            postRequestWithRetry(logTag, "https://api.store.example/openapi/rest", "", header, null, null, body,
                    1, responseHandler);
        }
    }

    /**
     * 查询 会员列表显示列设置
     */
    public void listColumnSettings(JsonResponseHandler responseHandler) {
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return;
        }

        // Here only dbid goes in the header. method, ts, appid, access_token and the lookup key
        // "memberColumnSetting" are passed as parameters, and the body is null.
        Map<String, Object> header = new HashMap<>();
        // 访问账套的id
        header.put("dbid", dbid);

        Map<String, Object> param = new HashMap<>();
        param.put("method", "jdy.assist.usersetting.list");
        param.put("ts", System.currentTimeMillis());
        param.put("appid", "APP_ID_PLACEHOLDER");
        param.put("access_token", token);
        param.put("key", "memberColumnSetting");

        postRequestWithRetry(logTag, "https://api.store.example/openapi/rest", "", header, null, param, null, 1, responseHandler);
    }

    /**
     * 会员充值
     */
    public void recharge(RechargeReq rechargeReq, JsonResponseHandler responseHandler) {
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return;
        }

        // A null rechargeReq sends nothing and never calls the handler.
        if (rechargeReq != null) {
            Map<String, Object> header = new HashMap<>();
            header.put("dbid", dbid);
            header.put("method", "jdy.recharge.add");
            header.put("ts", System.currentTimeMillis());
            header.put("appid", "APP_ID_PLACEHOLDER");
            header.put("access_token", token);

            String body = GsonUtils.toJson2(rechargeReq);
            postRequestWithRetry(logTag, "https://api.store.example/openapi/rest", "", header, null, null, body,
                    1, responseHandler);
        }
    }

    /**
     * 修改会员密码，两次输入的密码须一致
     */
    public void editPassword(EditPwdReq editPwdReq, JsonResponseHandler responseHandler) {
        String token = SaleSession.getInstance().getAccessToken();
        String dbid = SaleSession.getInstance().getDbId();

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(dbid)) {
            if (responseHandler != null) {
                Context context = YSApplication.getAppContext();
                responseHandler.onFailure(null, new YSException(context.getString(R.string.sale_bond_retail_store_tip)));
            }
            return;
        }

        // The request is sent only when dypwd and pwd are both non-empty and equal, and ids is a
        // non-empty list whose first entry is a non-empty string. If any check fails, the method
        // returns without calling the handler.
        if (editPwdReq != null && !TextUtils.isEmpty(editPwdReq.getDypwd()) && !TextUtils.isEmpty(editPwdReq.getPwd())
                && editPwdReq.getDypwd().equals(editPwdReq.getPwd()) && editPwdReq.getIds() != null && !editPwdReq.getIds().isEmpty()
                && !TextUtils.isEmpty((CharSequence) editPwdReq.getIds().get(0))) {
            Map<String, Object> header = new HashMap<>();
            header.put("dbid", dbid);
            header.put("method", "jdy.member.mbBaseInfoService.editPwd");
            header.put("ts", System.currentTimeMillis());
            header.put("appid", "APP_ID_PLACEHOLDER");
            header.put("access_token", token);

            String body = GsonUtils.toJson2(editPwdReq);
            postRequestWithRetry(logTag, "https://api.store.example/openapi/rest", "", header, null, null, body,
                    1, responseHandler);
        }
    }
}
