/*
 * Builds the outbound-invoice requests, all aimed at /api/loginApi.do and told apart by
 * businessType. queryPage and commitList send directly through RemoteClient and return the
 * response. commitItem and getParamBuilder hand a ParamBuilder to RequestDispatcher, and syncAll
 * queues a multi-type batch.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiout;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoioutRemote extends RemoteClient {
	
    private static final String tag = InvoioutRemote.class.getSimpleName();
    
    /**
     * Head params carry the service id from YSApplication plus action and businessType. The body
     * passes updatetime as lasttag, a null lastIds as an empty string, and start and length
     * unchanged as the paging window.
     */
    public RemoteResponse queryPage(long updatetime , String lastIds , int start , int length){
        Map<String, Object> headParams = new HashMap<String, Object>();
        headParams.put("siId", YSApplication.getServiceId());
        headParams.put("action", "queryData");
        headParams.put("businessType", "all_invoiout");

        Map<String, Object> bodyParams = new HashMap<String, Object>();
        bodyParams.put("lasttag", updatetime);
        bodyParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
        bodyParams.put("start", start);
        bodyParams.put("length", length);

    	
        RemoteResponse response = fetchWithParams("/api/loginApi.do",
                headParams, bodyParams, null);
    	
    	return response;
    }
    
    /**
     * The list is flattened by wrapListParamsFlat into one POST body. Action stays queryData, and
     * businessType commit_invoiout is what marks this as a commit.
     */
    public RemoteResponse commitList(List list){

        Map<String, Object> headParams = new HashMap<String, Object>();
        headParams.put("siId", YSApplication.getServiceId());
        headParams.put("action", "queryData");
        headParams.put("businessType", "commit_invoiout");

        return postWithBody("/api/loginApi.do",
                headParams, wrapListParamsFlat(list));
    }
    
    /**
     * Asynchronous: the outcome reaches callback via the dispatcher. A null item still sends a
     * request whose list is empty.
     */
    public void commitItem(UploadPDCheckItem item ,AbstractResponseCallback callback){
    	
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_invoiout");
        List list = new ArrayList();
        if(item!=null){
        	list.add(item);
        }
        builder.setData(wrapListParamsFlat(list));
        
        RequestDispatcher.getInstance().execute(builder, callback);
    	
    }

    public void syncAll(BatchListener listener) {

        // BatchRequest.create receives ASSIST, CONTACK and INVENTORY ahead of INVOIOUT, with
        // DELETE last.
        BatchRequest request = BatchRequest.create(listener, BizFactory.BizType.ASSIST,
                                                  BizFactory.BizType.CONTACK, BizFactory.BizType.INVENTORY,
                                                  BizFactory.BizType.INVOIOUT, BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(request);
    }

    @Override
    public ParamBuilder getParamBuilder() {

        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET,
                                                        "all_invoiout");
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizFactory.BizType.INVOIOUT);
        return builder;
    }


}
