/*
 * Moves the system profile between server and device. syncProfile fetches and parses the server
 * copy, wipes the local database when the server reports a newer clear time, and saves the profile
 * locally. commitProfile posts changes first and writes them to the local row only after the
 * server's data object reports isSuccess "1".
 */
package com.dornemex.youshang.android.scm.business.sysprofile;

import android.text.TextUtils;

import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;
import com.dornemex.youshang.android.scm.business.global.database.DbFileUtil;
import com.dornemex.youshang.android.scm.business.global.remote.RemoteResponse;
import com.dornemex.youshang.android.scm.common.exception.YSException;
import com.dornemex.youshang.android.scm.common.util.StringUtil;
import com.dornemex.youshang.android.scm.model.sys.SystemProfile;

import org.json.JSONObject;

/**
 * 系统配置同步（远程接口调用服务）
 * 
 */
public class SystemProfileSync {

    private static final String tag = SystemProfileSync.class.getSimpleName();

    /**
     * One shared client used by syncProfile; commitProfile builds its own instance.
     */
    private static SystemProfileRemote remote = new SystemProfileRemote();

    public static void syncProfile() throws YSException {
        RemoteResponse response = remote.fetchProfile();
        if (!response.isSuccess()) {
            throw new YSException(response.getData());
        }
        SystemProfileBiz biz = (SystemProfileBiz) BizFactory.getDao(BizFactory.BizType.SYSPROF);
        SystemProfile profile = SystemProfileParser.parse(response.getRequiredDataObject());
        SystemProfile oldprofile = biz.getProfile();
        // Nothing is saved when parsing yields null.
        if (profile != null) {
            // 清空数据
            String newClearTime = profile.getLastClearDate();
            String oldLastClearTime = "";
            if (oldprofile != null) {
                oldLastClearTime = oldprofile.getLastClearDate();
            }

            // The wipe happens only when all of these hold: the server sends a clear time, a local
            // profile exists whose clear time is not "0" after nullToZero, and the new value is
            // numerically larger. For example, old 100 and new 200 clears the database, while old
            // 200 and new 200 does not. A non-numeric value makes Long.valueOf throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(newClearTime)
                    && oldprofile != null
                    && !StringUtil.nullToZero(oldLastClearTime).equals("0")
                    && Long.valueOf(StringUtil.nullToZero(newClearTime)) > Long.valueOf(StringUtil
                            .nullToZero(oldLastClearTime))) {
                DbFileUtil.clearDatabase();
                YSApplication.resetDatabase();
                // The DAO is looked up again after the reset, so the save goes through the object
                // BizFactory returns after resetDatabase.
                biz = (SystemProfileBiz) BizFactory.getDao(BizFactory.BizType.SYSPROF);
            }

            // 结账日期配置错误
            if (TextUtils.isEmpty(profile.getControlDate())) {
                // This check runs after any wipe, so an empty ControlDate can leave a cleared
                // database with no profile saved.
                throw new YSException(YSException.Type.ERROR_FDB_NULL);
            }

            biz.saveProfile(profile);
        }
    }

    /**
     * 提交到服务端
     */
    public static boolean commitProfile(SystemProfile profile) throws YSException {
        RemoteResponse response = new SystemProfileRemote().buildProfileRequest(profile);
        if (!response.isSuccess()) {
            throw new YSException(response.getData());
        }

        SystemProfileBiz biz = (SystemProfileBiz) BizFactory.getDao(BizFactory.BizType.SYSPROF);

        // checkResponse either returns true or throws. This method therefore returns true only
        // when the local update changed at least one row, and false when it changed none.
        if (checkResponse(response)) {
            if (biz.updateProfile(profile) > 0) {
                return true;
            }
        } else {
            throw new YSException(response.getData());
        }

        return false;
    }

    /**
     * Reads the response's data object: isSuccess "1" gives true, and anything else throws with
     * its msg. Every exception in the block, that one included, is rethrown as a YSException
     * carrying its message. When there is no data object, the final throw carries the raw response
     * data.
     */
    private static boolean checkResponse(RemoteResponse response) throws YSException {
        try {
            if (response != null) {
                JSONObject obj = response
                        .getObjectByKey("data");

                if (obj != null) {
                    if (!"1".equals(obj.optString("isSuccess"))) {
                        throw new YSException(obj.optString("msg"));
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            throw new YSException(e.getMessage());
        }
        throw new YSException(response.getData());
    }
}
