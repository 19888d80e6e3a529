/*
 * Builds staff requests against /api/loginApi.do. queryStaffPage fetches one download page at
 * once. buildCommitParams posts a commit and returns its response, while commitStaff routes a
 * single staff commit through the RequestDispatcher with a callback. queueRequest schedules a
 * batch sync of staff and delete records. getParamBuilder supplies the default first-page query as
 * the ParamBuilderProvider.
 */
package com.dornemex.youshang.android.scm.business.staff;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteClient;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchListener;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;
import com.dornemex.youshang.android.scm.common.LoginUtils;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.staff.Staff;
import com.dornemex.youshang.android.scm.model.staff.UploadStaff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffRemoteApi extends RemoteClient implements ParamBuilderProvider {


    /**
     * lasttag and lastIds form the paging cursor, and a null lastIds is sent as an empty string.
     */
    public RemoteResponse queryStaffPage(long lasttag, String lastIds, int pageType, final int length) {
        Map<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("siId", YSApplication.getServiceId());
        urlParams.put("action", "queryData");
        urlParams.put("businessType", "all_staff");

        Map<String, Object> entityParams = new HashMap<String, Object>();
        entityParams.put("lasttag", lasttag);
        entityParams.put("lastIds", StringUtil.nullToEmpty(lastIds));
        entityParams.put("length", length);

        return super.fetchWithParams("/api/loginApi.do", urlParams, entityParams, null);
    }

    /**
     * Posts the wrapped list as the body and returns the server response. Here siId is the login
     * id, while queryStaffPage uses the service id.
     */
    public RemoteResponse buildCommitParams(List list) {
        Map<String, Object> map = new HashMap<>();
        map.put("siId", LoginUtils.getLoginId());
        map.put("action", "queryData");
        map.put("businessType", "commit_staff");

        return super.postWithBody("/api/loginApi.do", map, wrapListParams(list));
    }

    /**
     * 提交员工
     */
    public void commitStaff(Staff staff, AbstractResponseCallback callback) {
        // A null staff sends nothing, and the callback is never invoked.
        if (staff == null) {
            return;
        }
        ParamBuilder uploadStaffParams = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_staff");
        List<Staff> list = new ArrayList<>(1);
        list.add(staff);
        // The batch converter is reused on a one-element list, so a single commit has the same
        // body shape as a bulk one.
        List<UploadStaff> uplist = StaffConverter.toUploadStaffs(list);
        uploadStaffParams.setData(wrapListParams(uplist));
        RequestDispatcher.getInstance().execute(uploadStaffParams, callback);
    }

    public void queueRequest(BatchListener syncListener) {
        // The listener is handed to the batch, which covers both the STAFF and DELETE business
        // types.
        BatchRequest batch = BatchRequest.create(syncListener, new BizFactory.BizType[]{BizFactory.BizType.STAFF, BizFactory.BizType.DELETE});
        RequestDispatcher.getInstance().handle(batch);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        // Starts from cursor 0 and asks for pages of 200 rows.
        ParamBuilder queryStaffParams = ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_staff");
        queryStaffParams.addBodyParam("lasttag", 0);
        queryStaffParams.addBodyParam("lastIds", 0);
        queryStaffParams.addBodyParam("length", 200);
        return queryStaffParams;
    }

}
