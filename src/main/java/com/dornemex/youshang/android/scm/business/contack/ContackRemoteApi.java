/*
 * Builds the server requests for customer and supplier data: paged downloads keyed by the last
 * modify time and ids, balance lookups by id, and uploads of contacts. fetchContacts,
 * commitContacts and fetchBalances call the RemoteClient helpers directly and return the
 * RemoteResponse, while commitContact and sendRequest hand a ParamBuilder and a callback to the
 * RequestDispatcher singleton.
 */
package com.dornemex.youshang.android.scm.business.contack;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.contack.Contack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContackRemoteApi extends RemoteClient {

    private final String TAG = ContackRemoteApi.class.getSimpleName();

    /**
     * 按照分页获取contacts的列表
     *
     * @param startTime 服务器返回上次最新的时间戳
     * @param laskResultIds  服务器返回上次最新的id
     * @param start  开始的条目
     * @param length  一页的长度
     */
    public RemoteResponse fetchContacts(long startTime,String laskResultIds, int start, int length) {

        // siId is the service id here but the login id in commitContacts; a null laskResultIds is
        // sent as an empty string, and start and length select the page.
        Map<String, Object> clientParams = new HashMap<String, Object>();
        clientParams.put("siId", YSApplication.getServiceId());
        clientParams.put("action", "queryData");
        clientParams.put("businessType", "allcustomerEx");
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("lasttag", startTime);
        bodyParams.put("lastIds", StringUtil.nullToEmpty(laskResultIds));
        bodyParams.put("start",start);
        bodyParams.put("length", length);

        return fetchWithParams("/api/loginApi.do", clientParams, bodyParams, null);
    }

    /**
     * 上传一些客户资料
     */
    public RemoteResponse commitContacts(List dataList) {
        // The list is sent as the POST body through wrapListParams, with action queryData and
        // businessType commit_contact.
        Map<String, Object> clientParams = new HashMap<String, Object>();
        clientParams.put("siId", LoginUtils.getLoginId());
        clientParams.put("action", "queryData");
        clientParams.put("businessType", "commit_contact");
        return postWithBody("/api/loginApi.do", clientParams, wrapListParams(dataList));
    }

    /**
     * 根据id获取contacts的欠款额
     *
     * @param orderIds  id的列表
     */
    public RemoteResponse fetchBalances(String orderIds) {

        // orderIds is passed through unchanged as the ids body parameter.
        Map<String, Object> clientParams = new HashMap<String, Object>();
        clientParams.put("siId", YSApplication.getServiceId());
        clientParams.put("action", "queryData");
        clientParams.put("businessType", "allcustomer_balance");
        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("ids", orderIds);

        return fetchWithParams("/api/loginApi.do", clientParams, bodyParams, null);
    }

    public void commitContact(Contack contack, AbstractResponseCallback callback) {
        // A null contact sends nothing and the callback is never called; one contact is converted
        // with ContactJsonMapper.toUploadContacts and wrapped like a batch upload.
        if (contack != null) {
            ParamBuilder pb = ParamBuilder.createQuery(ParamBuilder.RequestType.POST,
                    "commit_contact");

            List<Contack> contacks = new ArrayList<>(1);
            contacks.add(contack);
            pb.setData(wrapListParams(ContactJsonMapper.toUploadContacts(contacks)));
            RequestDispatcher.getInstance().execute(pb, callback);
        }
    }

    public void sendRequest(BatchTask tasks, AbstractResponseCallback callback) {
        // Starts from the first-page defaults of getParamBuilder with the callback attached and
        // lets the dispatcher run the given batch tasks.
        ParamBuilder pb = getParamBuilder();
        pb.setCallback(callback);
        RequestDispatcher.getInstance().execute(pb, tasks);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // Defaults for a full download from the beginning: lasttag 0, lastIds 0, start 0 and pages
        // of 200 rows; BizType CONTACK is the key ContackBiz uses for its stored cursor.
        ParamBuilder param =
                ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "allcustomerEx");
        param.addBodyParam("lasttag", 0);
        param.addBodyParam("lastIds", 0);
        param.addBodyParam("start", 0);
        param.addBodyParam("length", 200);

        param.setBizType(BizFactory.BizType.CONTACK);
        return param;
    }
}
