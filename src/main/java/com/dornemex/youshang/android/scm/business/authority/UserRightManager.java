/*
 * Keeps rights in a process-wide in-memory map keyed by object and action, and answers permission
 * checks from it. reloadRights fills the map from joined local database rows, adding only keys not
 * yet present. fetchRightsFromServer instead rewrites the user's stored rows from the server and
 * swaps in a whole new map. Every read and write of the map holds its lock, so a check from
 * another thread sees either the old set or the new one. Checks return true without using the map
 * when YSApplication reports no fdb or an admin user.
 */
package com.dornemex.youshang.android.scm.business.authority;

import android.content.Context;
import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.business.logon.LogonService;
import com.dornemex.youshang.android.scm.business.fdb.ServiceHelper;
import com.dornemex.youshang.android.scm.model.right.RightInfo;
import com.dornemex.youshang.android.scm.model.right.SimpleUserRight;
import com.dornemex.youshang.android.scm.model.right.UserRight;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限管理器
 * 权限检查的类型：对象/操作
 */
public class UserRightManager {
    
    /**
     * Separator between object and action in cache keys. Changing it changes every key, so both
     * stored and looked-up keys must come from buildRightKey.
     */
    private final static String LINKER = "_";
    
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile UserRightManager instance = null;
    
    /**
     * 内存缓存
     */
    private final HashMap<String, SimpleUserRight> rightsCache = new HashMap<String, SimpleUserRight>();
    
    private UserRightManager() {
        // private
    }
    
    /**
     * The outer null check avoids locking once the instance exists. The inner check, inside the
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static UserRightManager getInstance() {
        if (instance == null) {
            synchronized (UserRightManager.class) {
                if (instance == null) {
                    instance = new UserRightManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Caches each joined row for all users under its object and action. Because cacheRight keeps
     * the first entry per key, no existing entry is replaced and nothing is removed. Any failure
     * is printed, and the cache keeps what it had.
     */
    public void reloadRights(Context context) {
        RightDao rightDao = new RightDao(DatabaseHelper
                .getDatabaseHelper(context));
        try {
            List<SimpleUserRight> userRights = rightDao.queryAllSimpleRights();
            if(userRights != null && !userRights.isEmpty()){
                int size = userRights.size();
                for (int i = 0; i < size; i++) {
                    SimpleUserRight right = userRights.get(i);
                    cacheRight(right.getObject(), right.getAction(), right);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Prefers the login name from LogonService and falls back to the given user name when that
     * lookup is null or empty. Empty object and operate strings are sent, and the response is
     * applied on the calling thread.
     */
    public void fetchRightsFromServer(Long fdbId, String userName,
            Context context) {
        RightRemoteApi rightRemoteApi = new RightRemoteApi();
        
        String logName = new LogonService().getLogonName(userName);
        userName = TextUtils.isEmpty(logName) ? userName : logName; // 优先使用登录帐号，获取不到时使用原用户名
        
        RemoteResponse response = rightRemoteApi.queryUserRight(fdbId, userName, "", "");
        applyRightsResponse(context, response);
    }
    
    /**
     * Rows are stored under the user name and service id read from YSApplication, not under the
     * arguments given to fetchRightsFromServer. A failed response deletes the user's rows and
     * empties the cache. A successful one deletes the rows when the data holds the server's
     * no-result text, and otherwise rewrites rows and cache from the rights array. An absent data
     * object or an empty rights array changes nothing.
     */
    private void applyRightsResponse(Context context, RemoteResponse response) {
        String userName = YSApplication.getFdbLastUserName();
        Long fdbId = YSApplication.getServiceId();
        RightDao rightDao = new RightDao(
                DatabaseHelper.getDatabaseHelper(context));
        RightInfoDao rightInfoDao = new RightInfoDao(
                DatabaseHelper.getDatabaseHelper(context));
        if (response.isSuccess()) {
            if (response.getData().contains("查询权限无结果")) {// 清空用户权限
                rightDao.deleteUserRights(fdbId, userName);
            } else {
                // Built locally and swapped in at the end, so permission checks never see a
                // half-filled map while the loop runs.
                HashMap<String, SimpleUserRight> cache = new HashMap<String, SimpleUserRight>();
                
                JSONObject dataObject = response.getDataObject();
                if (dataObject != null) {
                    JSONArray rights = dataObject.optJSONArray("rights");
                    
                    if (rights != null) {
                        try {
                            for (int i = 0; i < rights.length(); i++) {
                                System.out.println(rights.get(i).toString());
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (rights != null && rights.length() > 0) {
                        /**
                         * 存储用户权限前，清空该用户已有权限
                         */
                        rightDao.deleteUserRights(fdbId, userName);
                        // The user's rows were deleted just before this loop, so saveRight
                        // normally inserts. It updates only when the same object id appears twice
                        // in one response, and then the later entry's access wins.
                        int size = rights.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject tmpObj = rights.optJSONObject(i);
                            // The opt getters fall back to defaults for missing fields: 0 for
                            // rightId, right, roleId, objectId and access, and an empty string for
                            // the text fields. So a right missing both object and action is cached
                            // under the key "_".
                            Long rightId = tmpObj.optLong("rightId");
                            Integer right = tmpObj.optInt("right");
                            Long roleId = tmpObj.optLong("roleId");
                            String object = tmpObj.optString("object");
                            Long objectId = tmpObj.optLong("objectId");
                            String objectDesc = tmpObj.optString("objectDesc");
                            String action = tmpObj.optString("action");
                            String actionDesc = tmpObj.optString("actionDesc");
                            Integer access = tmpObj.optInt("access");
                            
                            // 保存用户权限
                            UserRight uright = new UserRight();
                            uright.setFdbId(fdbId);
                            uright.setAccess(access);
                            uright.setObjectId(objectId);
                            uright.setUserName(userName);
                            rightDao.saveRight(uright);
                            
                            RightInfo rightInfo = new RightInfo();
                            // RightInfo is saved with fdbId fixed at 0, while the UserRight row
                            // and the cached copy carry the service id.
                            rightInfo.setFdbId(0L);
                            rightInfo.setRightId(rightId);
                            rightInfo.setRight(right);
                            rightInfo.setRoleId(roleId);
                            rightInfo.setObjectId(objectId);
                            rightInfo.setObject(object);
                            rightInfo.setObjectDesc(objectDesc);
                            rightInfo.setAction(action);
                            rightInfo.setActionDesc(actionDesc);
                            rightInfoDao.create2(rightInfo);
                            
                      
                            SimpleUserRight simpleUserRight = new SimpleUserRight();
                            simpleUserRight.setRightId(rightId);
                            simpleUserRight.setRight(right);
                            simpleUserRight.setRoleId(roleId);
                            simpleUserRight.setObjectId(objectId);
                            simpleUserRight.setObject(object);
                            simpleUserRight.setObjectDesc(objectDesc);
                            simpleUserRight.setAction(action);
                            simpleUserRight.setActionDesc(actionDesc);
                            simpleUserRight.setFdbId(fdbId);
                            simpleUserRight.setUserName(userName);
                            simpleUserRight.setAccess(access);
                            
                            // Two rights with the same object and action share one key, and the
                            // later entry replaces the earlier one.
                            cache.put(buildRightKey(object, action), simpleUserRight);
                        }
                        // clear and putAll run under the same lock that hasRight takes, so readers
                        // see the replacement all at once.
                        synchronized (rightsCache) {
                            rightsCache.clear();
                            rightsCache.putAll(cache);
                        }
                    }
                }
            }
        } else {
            // Both the stored rows and every cached right are removed, so hasRight returns false
            // for every key unless its bypass applies.
            rightDao.deleteUserRights(fdbId, userName);
            synchronized (rightsCache) {
                rightsCache.clear();
            }
        }
    }
    
    /**
     * The first entry for a key wins: if the key is already cached, the new right is ignored, so a
     * reload never replaces an entry already in the map.
     */
    public void cacheRight(String tag, String operate, SimpleUserRight right) {
        String key = buildRightKey(tag, operate);
        synchronized (rightsCache) {
            if (!rightsCache.containsKey(key)) {
                rightsCache.put(key, right);
            }
        }
    }
    
    /**
     * 判断是否拥有某种权限
     *
     * @param tag 对应权限对象
     * @param operate 对应权限操作
     */
    public boolean hasRight(String tag, String operate) {
        // When there is no fdb or the user is an admin, the cache is skipped and every right is
        // granted.
        boolean disableRights = (YSApplication.getFdb() == null || YSApplication
                .isFdbAdmin());
        if (disableRights) {
            return true;
        } else {
            // Only the key's presence is tested; the access value on the cached right is not
            // consulted. For example, with an entry for object "sale" and action "ADD",
            // hasRight("sale", "ADD") looks up "sale_ADD" and returns true.
            String key = buildRightKey(tag, operate);
            synchronized (rightsCache) {
                return rightsCache.containsKey(key);
            }
        }
    }
    
    /**
     * 判断是否拥有某种权限
     * 
     * @param tag 对应账套权限标识
     * @param operate 对应权限操作
     */
    public boolean hasRightOnline(String tag, String operate) {
        /* 权限判断开关*/
        boolean disableRights = (YSApplication.getFdb() == null || YSApplication .isFdbAdmin() || ServiceHelper.isTypeThreeService());
        // Same lookup as hasRight, with a type-three service added to the cases that skip the
        // cache and return true.
        if (disableRights) {
            return true;
        }

        String key = buildRightKey(tag, operate);
        synchronized (rightsCache) {
            return rightsCache.containsKey(key);
        }
    }
    
    /**
     * 增
     * @param tag 对应账套权限标识
     */
    public boolean canAdd(String tag) {
        // Each canX wrapper is hasRight with a fixed upper-case action, so canAdd("sale") checks
        // "sale_ADD". Server action strings must match these spellings exactly because the map
        // lookup is case-sensitive.
        return hasRight(tag, "ADD");

    }
    
    /**
     * 删
     * @param tag 对应账套权限标识
     */
    public boolean canDelete(String tag) {
        return hasRight(tag, "DELETE");
        
    }
    
    /**
     * 修改
     * @param tag 对应账套权限标识
     */
    public boolean canUpdate(String tag) {
        return hasRight(tag, "UPDATE");
        
    }
    
    /**
     * 打印
     * @param tag 对应账套权限标识
     */
    public boolean canPrint(String tag) {
        return hasRight(tag, "PRINT");
    }
    
    /**
     * 查询
     * @param tag 对应账套权限标识
     */
    public boolean canQuery(String tag) {
        return hasRight(tag, "QUERY");
    }
    
    /**
     * 审核
     * @param tag 对应账套权限标识
     */
    public boolean canCheck(String tag) {
        return hasRight(tag, "CHECK");
        
    }
    
    /**
     * 反审核
     * @param tag 对应账套权限标识
     */
    public boolean canUncheck(String tag) {
        return hasRight(tag, "UNCHECK");
        
    }
    
    /**
     * 关闭
     * @param tag 对应账套权限标识
     */
    public boolean canClose(String tag) {
        return hasRight(tag, "CLOSE");
    }
    
    /**
     * 反关闭
     * @param tag 对应账套权限标识
     */
    public boolean canUnclose(String tag) {
        return hasRight(tag, "UNCLOSE");
    }
    
    /**
     * 是否关闭app权限判断的功能
     */
    public static boolean isRightsDisabled() {
        // Differs from the bypass in hasRight: this checks for no fdb or a type-two service and
        // ignores the admin flag.
        return (YSApplication.getFdb() == null || ServiceHelper
                .isTypeTwoService());
    }
    
    /**
     * Joins the parts by string concatenation, so a null part becomes the text null:
     * buildRightKey(null, "ADD") gives "null_ADD".
     */
    public static final String buildRightKey(String object, String action) {
        return object + LINKER + action;
    }
}
