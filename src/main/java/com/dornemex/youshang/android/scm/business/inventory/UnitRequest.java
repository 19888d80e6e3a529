/*
 * Builds the server requests for units and unit types: a query for all units, and a commit that
 * sends local units and types as JSON. buildUnitParams turns the lists into one paraData object.
 * buildCommitRequest posts that object directly, and commitUnit hands it to the request
 * dispatcher. getParamBuilder supplies the GET all_unit builder, which queryUnits runs and
 * commitUnit passes along with its POST.
 */
package com.dornemex.youshang.android.scm.business.inventory;

import com.dornemex.youshang.android.scm.business.global.remote.AbstractResponseCallback;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteRequest;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.global.request.RequestDispatcher;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.callback.RequestCallback;
import com.dornemex.youshang.android.scm.business.global.request.dispatch.ParamBuilderProvider;
import com.dornemex.youshang.android.scm.model.inventory.Unit;
import com.dornemex.youshang.android.scm.model.inventory.UnitType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitRequest extends RemoteRequest implements ParamBuilderProvider {

    public RemoteResponse buildQueryRequest(Long mShiId) {
        // Sends siId with action queryData and businessType all_unit to the login API path, and
        // returns the response.
        Map<String, Object> mQueryParams = new HashMap<String, Object>();
        mQueryParams.put("siId", mShiId);
        mQueryParams.put("action", "queryData");
        mQueryParams.put("businessType", "all_unit");
        RemoteResponse response = fetch("/api/loginApi.do", mQueryParams);
        return response;
    }

    public RemoteResponse buildCommitRequest(long mShiId, List<Unit> units, List<UnitType> types) {
        // Uses the same path and action as the query, but with businessType commit_unit and the
        // JSON from buildUnitParams in the body.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("siId", mShiId);
        params.put("action", "queryData");
        params.put("businessType", "commit_unit");
        Map<String, Object> paramsMap = buildUnitParams(units, types);
        RemoteResponse response = postWithBody("/api/loginApi.do", params, paramsMap);
        return response;
    }

    public Map<String, Object> buildUnitParams(List<Unit> units, List<UnitType> types) {
        // Produces {paras:[{data:[...],data2:[...]}]} under the key paraData. For example, one
        // unit and no types give a data array with one object and an empty data2. Null or empty
        // lists give empty arrays.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        JSONObject paraData = new JSONObject();
        JSONArray paras = new JSONArray();
        JSONObject paraObj = new JSONObject();
        JSONArray data = new JSONArray();
        JSONArray data2 = new JSONArray();
        try {
            if (null != units && units.size() > 0) {
                for (Unit unit : units) {
                    JSONObject unitObj = new JSONObject();
                    unitObj.put("tempId", unit.getId());
                    unitObj.put("name", unit.getName());
                    // A unit without a server id is sent with onlineId 0.
                    unitObj.put("onlineId", unit.getCloudUnitId() == null ? 0 : unit.getCloudUnitId());
                    unitObj.put("state", unit.getState());

                    data.put(unitObj);
                }
            }

            if (null != types && types.size() > 0) {
                for (int i = 0; i < types.size(); i++) {
                    JSONObject typeObj = new JSONObject();
                    UnitType type = types.get(i);
                    typeObj.put("tempId", type.getId());
                    typeObj.put("onlineId", type.getCloudUnitTypeId() == null ? 0
                            : type.getCloudUnitTypeId());
                    typeObj.put("unitTypeName", type.getName());
                    typeObj.put("state", type.getState());

                    // Units nested under a type also carry rate and the two flags, which the flat
                    // data entries do not.
                    List<Unit> unitList = type.getUnits();

                    JSONArray unitArr = new JSONArray();
                    if (null != unitList && unitList.size() > 0) {
                        for (int j = 0; j < unitList.size(); j++) {
                            Unit unit = unitList.get(j);
                            JSONObject unitObj = new JSONObject();
                            unitObj.put("tempId", unit.getId());
                            // There is no 0 fallback here. org.json drops a key whose value is put
                            // as null, so a nested unit without a server id has no onlineId key.
                            unitObj.put("onlineId", unit.getCloudUnitId());
                            unitObj.put("unitName", unit.getName());
                            unitObj.put("rate", unit.getRate());
                            unitObj.put("isDefault", unit.getIsDefault());
                            unitObj.put("isDelete", unit.getIsDelete());
                            unitObj.put("state", unit.getState());

                            unitArr.put(unitObj);
                        }
                        // The units key is present only when the type has at least one unit.
                        typeObj.put("units", unitArr);
                    }
                    data2.put(typeObj);

                }
            }

            paraObj.put("data", data);
            paraObj.put("data2", data2);

            paras.put(paraObj);

            paraData.put("paras", paras);
        } catch (JSONException e) {
            // On a JSON error the exception is printed, and paraData is still returned with
            // whatever was built before the failure.
            e.printStackTrace();
        }
        paramsMap.put("paraData", paraData);
        return paramsMap;

    }

    public void commitUnit(Unit unit, UnitType unitType, BatchTask batch,
            RequestCallback callback) {
        ParamBuilder builder = ParamBuilder.createQuery(ParamBuilder.RequestType.POST, "commit_unit");
        List<Unit> units = new ArrayList<Unit>();
        // A null unit or type becomes an empty list, so either one can be committed alone.
        if (null != unit) {
            units.add(unit);
        }

        List<UnitType> unitTypes = new ArrayList<UnitType>();
        if (null != unitType) {
            unitTypes.add(unitType);
        }

        builder.setExtraParams(buildUnitParams(units, unitTypes));
        // The all_unit GET builder is handed to the dispatcher together with the commit builder,
        // the batch and the callback.
        ParamBuilder commitBuilder = getParamBuilder();
        RequestDispatcher.getInstance().dispatchWithCallback(builder, commitBuilder,
                batch, callback);
    }

    public void queryUnits(BatchTask task, AbstractResponseCallback callback) {
        // Runs a fresh all_unit query in the given batch task, with the callback attached to the
        // builder.
        ParamBuilder builder = getParamBuilder();
        builder.setCallback(callback);
        RequestDispatcher.getInstance().execute(builder, task);
    }

    @Override
    public ParamBuilder getParamBuilder() {
        return ParamBuilder.createQuery(ParamBuilder.RequestType.GET, "all_unit");
    }

}
