/*
 * Builds the inbound-invoice requests to the server's single /api/loginApi.do endpoint, telling
 * them apart by businessType. queryPage and commitList call it directly through the RemoteClient
 * helpers and return the response. commitItem and getParamBuilder instead hand a ParamBuilder to
 * RequestDispatcher, and syncAll queues a batch covering several business types.
 */
package com.dornemex.youshang.android.scm.business.inventory.invoiin;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.inventory.pdcheck.UploadPDCheckItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvoiinRemote extends RemoteClient implements ParamBuilderProvider {
	
    private static final String tag = InvoiinRemote.class.getSimpleName();
    
    /**
     * Fetches one page. lasttag carries updatetime, and lastIds is sent as an empty string when
     * null. start and length are passed through unchanged as the paging window.
     */
    public RemoteResponse queryPage(long updatetime , String lastIds , int start , int length){
        Map<String, Object> headParams = new HashMap<String, Object>();
        headParams.put("siId", YSApplication.getServiceId());
        headParams.put("action", "queryData");
        headParams.put("businessType", "all_invoiin");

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
     * Posts the whole list in one body flattened by wrapListParamsFlat. The head keeps action
     * queryData, and only businessType commit_invoiin marks it as a commit.
     */
    public RemoteResponse commitList(List list){

        Map<String, Object> headParams = new HashMap<String, Object>();
        headParams.put("siId", YSApplication.getServiceId());
        headParams.put("action", "queryData");
        headParams.put("businessType", "commit_invoiin");

        return postWithBody("/api/loginApi.do",
                headParams, wrapListParamsFlat(list));
    }
    
    /**
     * Sends through the dispatcher rather than directly, so the result arrives on callback. A null
     * item still sends a request with an empty list.
     */
    public void commitItem(UploadPDCheckItem item ,AbstractResponseCallback callback){
    	
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_invoiin");
        List list = new ArrayList();
        if(item!=null){
        	list.add(item);
        }
        builder.setData(wrapListParamsFlat(list));
        
        RequestDispatcher.getInstance().execute(builder, callback);
    	
    }

    public void syncAll(BatchListener listener) {

        // BatchRequest.create receives ASSIST, CONTACK and INVENTORY ahead of INVOIIN, with DELETE
        // last.
        BatchRequest request = BatchRequest.create(listener, BizFactory.BizType.ASSIST,
                                                  BizFactory.BizType.CONTACK, BizFactory.BizType.INVENTORY,
                                                  BizFactory.BizType.INVOIIN, BizFactory.BizType.DELETE);
        RequestDispatcher.getInstance().handle(request);
    }

    @Override
    public ParamBuilder getParamBuilder() {

        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.GET,
                                                        "all_invoiin");
        builder.addBodyParam("lasttag", 0);
        builder.addBodyParam("lastIds", 0);
        builder.addBodyParam("start", 0);
        builder.addBodyParam("length", 200);
        builder.setBizType(BizFactory.BizType.INVOIIN);
        return builder;
    }


}
