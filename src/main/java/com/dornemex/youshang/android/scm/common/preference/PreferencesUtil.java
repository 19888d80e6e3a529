/*
 * Keeps app key-value settings in three Android SharedPreferences stores: a private "<app
 * name>.temp" file, the default system store, and one store per account set named "service_" plus
 * its id. Callers get the shared instance from getInstance, pick a store through PrefType, and
 * read or write typed values. The temp and system stores are opened once, when the instance is
 * first built. The account-set store is reopened on every getInstance call, so the typed methods
 * and the sync-time methods use whichever account set was current at the most recent getInstance
 * call. The sync-time methods keep, for each BizFactory.BizType, a last-download timestamp and
 * optionally a last id, and lastDownloadText turns such a timestamp into a short label relative to
 * now.
 */
package com.dornemex.youshang.android.scm.common.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornemex.sdk.config.SdkConfig;
import com.dornemex.sdk.common.log.Logger;
import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.business.global.BizFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The three stores are static, so every reference to the singleton sees the same stores, including
 * the account-set store that getInstance last rebound.
 */
public class PreferencesUtil {

    private static final String TAG = PreferencesUtil.class.getSimpleName();
    //    临时
    private static SharedPreferences mTemp;
    //    系统
    private static SharedPreferences mSystem;
    //    储存账套信息的
    private static SharedPreferences mService;

    //    创建单例
    private static volatile PreferencesUtil mPreferencesUtil;

    /**
     * Private, so getInstance is the only way in; SdkConfig.init is called with the application
     * context before its context is read.
     */
    private PreferencesUtil() {
        //        创建临时 和  系统的文件
        mTemp = getTempSharedPreferences(SdkConfig.init(YSApplication.getAppContext()).getContext());
        mSystem = getSystemSharedPreferences(SdkConfig.init(YSApplication.getAppContext()).getContext());
    }

    //    获取一个PreferencesUtil的示例
    public static PreferencesUtil getInstance() {
        // The first check avoids taking the lock once the instance exists; the second check inside
        // the lock stops two threads that both saw null from each building one.
        if (mPreferencesUtil == null) {
            synchronized (PreferencesUtil.class) {
                if (mPreferencesUtil == null) {
                    mPreferencesUtil = new PreferencesUtil();
                }
            }
        }

        /**
         * 每次获取的时候  都会重新判断一次是否切换了账套 从而去切换储存账套的数据
         */
        mService = getServiceSharedPreferences(YSApplication.getAppContext(), YSApplication.getFdb() == null ? null : YSApplication.getServiceId());
        // The mService reassignment just above runs on every call, not only the first, so calling
        // getInstance after the account set changes points the service store at that set's file.
        return mPreferencesUtil;
    }

    /**
     * 创建一个临时的储存
     */
    private SharedPreferences getTempSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; the name is the SDK app name plus
        // ".temp".
        return context.getSharedPreferences(SdkConfig.getInstance().getAppInfo().getName() + ".temp", Context.MODE_PRIVATE);
    }

    /**
     * 创建一个系统的储存
     */
    private SharedPreferences getSystemSharedPreferences(Context context) {
        // Uses the package's default preferences file, the same one PreferenceManager-based
        // settings screens use.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 获取账套储存的名字
     *
     * @param context    上下文
     * @param serviceId  账套id
     * @return  SharedPreferences
     */
    private static SharedPreferences getServiceSharedPreferences(Context context, Long serviceId) {
        // The serviceId is turned into text by string concatenation, so serviceId 12 gives
        // "service_12" and a null id gives "service_null", which then acts as its own store.
        return context.getSharedPreferences("service_" + serviceId, Context.MODE_PRIVATE);
    }

    /**
     * 根据当前登录的账套获取对应的账套的SharedPreferences
     *
     * @return SharedPreferences
     */
    public static SharedPreferences getServiceSharedPreferences() {
        // Opens the store for the current account set without touching mService, so it works even
        // where getInstance has not been called; when getFdb returns null the id passed is null.
        return getServiceSharedPreferences(YSApplication.getAppContext(), YSApplication.getFdb() == null ? null : YSApplication.getServiceId());
    }

    /**
     * 获取登陆次数
     * @return  次数
     */
    public int getLoginCount() {
        // Returns 0 when no count has been stored yet.
        return mSystem.getInt("login_count", 0);
    }

    /**
     * 更新登陆次数
     * @param count 次数
     */
    public void putLoginCount(int count) {
        SharedPreferences.Editor editor = mSystem.edit();
        editor.putInt("login_count", count);
        // commit writes to disk synchronously before returning; its boolean result is not returned
        // to the caller.
        editor.commit();
    }

    /**
     * 该枚举用于 返回哪个 SharedPreferences
     */
    public enum PrefType {
        /**
         * Each constant selects one of the three static stores in getSharePref.
         */
        temp, system, service;
    }

    private SharedPreferences getSharePref(PrefType type) {
        // An explicit check, so a null type fails here with a clear message instead of inside the
        // switch.
        if (type == null) {
            throw new NullPointerException("type cannot null");
        }
        SharedPreferences pref;
        // Returns the store as it is at call time; for service, that is whatever the last
        // getInstance call bound.
        switch (type) {
            case temp:
                pref = mTemp;
                break;

            case system:
                pref = mSystem;
                break;

            case service:
                pref = mService;
                break;

            default:
                throw new IllegalArgumentException(
                        "shared preference type should be temp,system or service:"
                                + type);
        }
        return pref;
    }

    /**
     * 更新 int 类型值
     */
    public boolean putInt(PrefType type, String key, int value) {
        // The typed put methods each open a new editor, write one key and commit synchronously,
        // returning true only if the write reached storage.
        return getSharePref(type).edit().putInt(key, value).commit();
    }

    /**
     * 更新 float 类型值
     */
    public boolean putFloat(PrefType type, String key, float value) {
        return getSharePref(type).edit().putFloat(key, value).commit();
    }

    /**
     * 更新 Long 类型值
     */
    public boolean putLong(PrefType type, String key, long value) {
        return getSharePref(type).edit().putLong(key, value).commit();
    }

    /**
     * * 更新 String 类型值
     */
    public boolean putString(PrefType type, String key, String value) {
        return getSharePref(type).edit().putString(key, value).commit();
    }

    /**
     * Unlike putString, apply queues the write to disk in the background and returns nothing, so a
     * failure is not reported; the in-memory value changes at once.
     */
    public void putStringApply(PrefType type, String key, String value) {
        getSharePref(type).edit().putString(key, value).apply();
    }

    /**
     * * 更新 boolean 类型值
     */
    public boolean putBoolean(PrefType type, String key, boolean value) {
        return getSharePref(type).edit().putBoolean(key, value).commit();
    }

    /**
     * 获取int类型数据
     */
    public int getInt(PrefType type, String key, int defValue) {
        // The typed getters return defValue when the key is absent.
        return getSharePref(type).getInt(key, defValue);
    }

    /**
     * 获取Long类型数据
     */
    public long getLong(PrefType type, String key, long defValue) {
        return getSharePref(type).getLong(key, defValue);
    }

    /**
     * 获取Float类型数据
     */
    public float getFloat(PrefType type, String key, float defValue) {
        return getSharePref(type).getFloat(key, defValue);
    }

    /**
     * 获取String类型数据
     */
    public String getString(PrefType type, String key, String defValue) {
        return getSharePref(type).getString(key, defValue);
    }

    /**
     * 获取Boolean类型数据
     */
    public boolean getBoolean(PrefType type, String key, boolean defValue) {
        return getSharePref(type).getBoolean(key, defValue);
    }

    /**
     * 取上次登录时间
     */
    public Long getLoginTime() {
        // When no login time was ever stored, the current time is returned, so a first call reads
        // as if the login happened just now.
        return getLong(PrefType.system, "login_time",
                System.currentTimeMillis());
    }

    /**
     * 更新登录时间
     */
    public void updateLoginTime() {
        // Stores System.currentTimeMillis() in the system store, where getLoginTime reads it.
        putLong(PrefType.system, "login_time",
                System.currentTimeMillis());
    }

    /**
     * 更新业务数据的最后更新时间
     */
    public void updateLastTimeDL(BizFactory.BizType type, long downloadTime) {
        // Every change below goes into one editor and is written with a single commit at the end;
        // a null type makes the switch throw NullPointerException before anything is written.
        SharedPreferences.Editor editor = getSharePref(PrefType.service).edit();
        switch (type) {
            case CONTACK:
                editor.putLong("time_last_dl_contack", downloadTime);
                break;
            case INVENTORY:
                editor.putLong("time_last_dl_inventory", downloadTime);
                break;
            case STAFF:
                // STAFF is the one type whose key in this overload is time_last_update_staff
                // rather than the time_last_dl_ pattern; getLastTimeDL reads the same key, while
                // the three-argument overload and getLastModifyRemoteTime use time_last_dl_staff.
                editor.putLong("time_last_update_staff", downloadTime);
                break;
            case UNIT:
                editor.putLong("time_last_dl_unit", downloadTime);
                break;
            case LOCATION:
                editor.putLong("time_last_dl_location", downloadTime);
                break;
            case INVSA:
                editor.putLong("time_last_dl_invsa", downloadTime);
                break;
            case INVPU2:
                editor.putLong("time_last_dl_invpu", downloadTime);
                break;
            case INVPO2:
                editor.putLong("time_last_dl_invpo", downloadTime);
                break;
            case INVSO:
                editor.putLong("time_last_dl_invso", downloadTime);
                break;
            case TRANSFER:
                editor.putLong("time_last_dl_transfer", downloadTime);
                break;
            case RECEIPT:
                editor.putLong("time_last_dl_receive", downloadTime);
                break;
            case PAYMENT:
                editor.putLong("time_last_dl_payment", downloadTime);
                break;
            case SETTACCT:
                editor.putLong("time_last_dl_acct", downloadTime);
                break;
            case ASSIST:
                editor.putLong("time_last_dl_assist", downloadTime);
                break;
            case INVOIIN:
                editor.putLong("time_last_dl_invoiin", downloadTime);
                break;
            case INVOIOUT:
                editor.putLong("time_last_dl_invoiout", downloadTime);
                break;
            case OTHERIN:
                editor.putLong("time_last_dl_otherin", downloadTime);
                break;
            case OTHEREX:
                editor.putLong("time_last_dl_otherex", downloadTime);
                break;
            case SALEMEMBER:
                editor.putLong("time_last_dl_salemember", downloadTime);
                break;
            case CAPITALTRANSFER:
                editor.putLong("time_last_dl_capitaltransfer", downloadTime);
                break;
            // Types not listed are logged and the method returns before commit, so nothing is
            // stored for them.
            default:
                Logger.log(TAG, "wrong biztype at function updateLastTimeDL()");
                return;
        }
        // Synchronous commit; its result is dropped, so a write failure is not reported.
        editor.commit();
    }

    /**
     * 更新业务数据的最后更新时间，ID
     */
    public void updateLastTimeDL(BizFactory.BizType type, long downloadTime, long id) {
        // Writes the timestamp and the id in the same editor, so one commit stores both or
        // neither.
        SharedPreferences.Editor editor = getSharePref(PrefType.service).edit();
        switch (type) {
            case CONTACK:
                editor.putLong("time_last_dl_contack", downloadTime);
                editor.putLong("time_last_id_contack", id);
                break;
            case INVENTORY:
                editor.putLong("time_last_dl_inventory", downloadTime);
                editor.putLong("time_last_id_inventory", id);
                break;
            case STAFF:
                // These STAFF keys are the ones getLastModifyRemoteTime reads.
                editor.putLong("time_last_dl_staff", downloadTime);
                editor.putLong("time_last_id_staff", id);
                break;
            case UNIT:
                editor.putLong("time_last_dl_unit", downloadTime);
                editor.putLong("time_last_id_unit", id);
                break;
            case LOCATION:
                editor.putLong("time_last_dl_location", downloadTime);
                editor.putLong("time_last_id_location", id);
                break;
            case INVSA:
                editor.putLong("time_last_dl_invsa", downloadTime);
                editor.putLong("time_last_id_invsa", id);
                break;
            case INVPU2:
                editor.putLong("time_last_dl_invpu", downloadTime);
                editor.putLong("time_last_id_invpu", id);
                break;
            case INVPO2:
                editor.putLong("time_last_dl_invpo", downloadTime);
                editor.putLong("time_last_id_invpo", id);
                break;
            case INVSO:
                editor.putLong("time_last_dl_invso", downloadTime);
                editor.putLong("time_last_id_invso", id);
                break;
            case TRANSFER:
                editor.putLong("time_last_dl_transfer", downloadTime);
                editor.putLong("time_last_id_transfer", id);
                break;
            case RECEIPT:
                editor.putLong("time_last_dl_receive", downloadTime);
                editor.putLong("time_last_id_receive", id);
                break;
            case PAYMENT:
                editor.putLong("time_last_dl_payment", downloadTime);
                editor.putLong("time_last_id_payment", id);
                break;
            case SETTACCT:
                editor.putLong("time_last_dl_acct", downloadTime);
                editor.putLong("time_last_id_acct", id);
                break;
            case ASSIST:
                editor.putLong("time_last_dl_assist", downloadTime);
                editor.putLong("time_last_id_assist", id);
                break;
            case INVOIIN:
                editor.putLong("time_last_dl_invoiin", downloadTime);
                editor.putLong("time_last_id_invoiin", id);
                break;
            case INVOIOUT:
                editor.putLong("time_last_dl_invoiout", downloadTime);
                editor.putLong("time_last_id_invoiout", id);
                break;
            case OTHERIN:
                editor.putLong("time_last_dl_otherin", downloadTime);
                editor.putLong("time_last_id_otherin", id);
                break;
            case OTHEREX:
                editor.putLong("time_last_dl_otherex", downloadTime);
                editor.putLong("time_last_id_otherex", id);
                break;
            case SALEMEMBER:
                editor.putLong("time_last_dl_salemember", downloadTime);
                editor.putLong("time_last_id_salemember", id);
                break;
            case CAPITALTRANSFER:
                editor.putLong("time_last_dl_capitaltransfer", downloadTime);
                editor.putLong("time_last_id_capitaltransfer", id);
                break;
            // An unlisted type returns here without commit, leaving the earlier pair of values as
            // it was.
            default:
                Logger.log(TAG, "wrong biztype at function updateLastTimeDL()");
                return;
        }
        editor.commit();
    }

    /**
     * 取上一次进行数据同步时间的时间戳
     */
    public long getLastTimeDL(BizFactory.BizType type) {
        // Starts at 0, which is also the value returned for a null type, an unlisted type, or a
        // key never written.
        long result = 0;
        // Reads mService directly, not through getSharePref, so it uses the account set bound by
        // the last getInstance call.
        if (type != null) {
            switch (type) {
                case CONTACK:
                    result = mService.getLong("time_last_dl_contack", 0);
                    break;
                case INVENTORY:
                    result = mService.getLong("time_last_dl_inventory", 0);
                    break;
                case STAFF:
                    // Reads time_last_update_staff, the key the two-argument updateLastTimeDL
                    // writes for STAFF.
                    result = mService.getLong("time_last_update_staff", 0);
                    break;
                case UNIT:
                    result = mService.getLong("time_last_dl_unit", 0);
                    break;
                case LOCATION:
                    result = mService.getLong("time_last_dl_location", 0);
                    break;
                case INVSA:
                    result = mService.getLong("time_last_dl_invsa", 0);
                    break;
                case INVPU2:
                    result = mService.getLong("time_last_dl_invpu", 0);
                    break;
                case INVPO2:
                    result = mService.getLong("time_last_dl_invpo", 0);
                    break;
                case INVSO:
                    result = mService.getLong("time_last_dl_invso", 0);
                    break;
                case TRANSFER:
                    result = mService.getLong("time_last_dl_transfer", 0);
                    break;
                case RECEIPT:
                    result = mService.getLong("time_last_dl_receive", 0);
                    break;
                case PAYMENT:
                    result = mService.getLong("time_last_dl_payment", 0);
                    break;
                case SETTACCT:
                    result = mService.getLong("time_last_dl_acct", 0);
                    break;
                case ASSIST:
                    result = mService.getLong("time_last_dl_assist", 0);
                    break;
                case INVOIIN:
                    result = mService.getLong("time_last_dl_invoiin", 0);
                    break;
                case INVOIOUT:
                    result = mService.getLong("time_last_dl_invoiout", 0);
                    break;
                case OTHERIN:
                    result = mService.getLong("time_last_dl_otherin", 0);
                    break;
                case OTHEREX:
                    result = mService.getLong("time_last_dl_otherex", 0);
                    break;
                case SALEMEMBER:
                    result = mService.getLong("time_last_dl_salemember", 0);
                    break;
                case CAPITALTRANSFER:
                    result = mService.getLong("time_last_dl_capitaltransfer", 0);
                    break;
                default:
                    Logger.log(TAG, "wrong biztype at function updateLastTimeDL() type:" + type);
                    break;
            }
        }
        return result;
    }

    /**
     * 取服务端上一次对应业务类型修改的时间和ID
     */
    public long[] getLastModifyRemoteTime(BizFactory.BizType type) {
        long[] result = null;
        // A null type returns null, not an array; getLastModifyRemoteTimes relies on this to
        // return null as well.
        if (type == null) {
            return null;
        }
        // Java fills a new long array with zeros, so an unlisted type, which only logs, gives back
        // {0, 0}.
        result = new long[2];
        switch (type) {
            case CONTACK:
                result[0] = mService.getLong("time_last_dl_contack", 0);
                result[1] = mService.getLong("time_last_id_contack", 0);
                break;
            case INVENTORY:
                result[0] = mService.getLong("time_last_dl_inventory", 0);
                result[1] = mService.getLong("time_last_id_inventory", 0);
                break;
            case STAFF:
                // Reads the pair that the three-argument updateLastTimeDL writes for STAFF.
                result[0] = mService.getLong("time_last_dl_staff", 0);
                result[1] = mService.getLong("time_last_id_staff", 0);
                break;
            case UNIT:
                result[0] = mService.getLong("time_last_dl_unit", 0);
                result[1] = mService.getLong("time_last_id_unit", 0);
                break;
            case LOCATION:
                result[0] = mService.getLong("time_last_dl_location", 0);
                result[1] = mService.getLong("time_last_id_location", 0);
                break;
            case INVSA:
                result[0] = mService.getLong("time_last_dl_invsa", 0);
                result[1] = mService.getLong("time_last_id_invsa", 0);
                break;
            case INVPU2:
                result[0] = mService.getLong("time_last_dl_invpu", 0);
                result[1] = mService.getLong("time_last_id_invpu", 0);
                break;
            case INVPO2:
                result[0] = mService.getLong("time_last_dl_invpo", 0);
                result[1] = mService.getLong("time_last_id_invpo", 0);
                break;
            case INVSO:
                result[0] = mService.getLong("time_last_dl_invso", 0);
                result[1] = mService.getLong("time_last_id_invso", 0);
                break;
            case TRANSFER:
                result[0] = mService.getLong("time_last_dl_transfer", 0);
                result[1] = mService.getLong("time_last_id_transfer", 0);
                break;
            case RECEIPT:
                result[0] = mService.getLong("time_last_dl_receive", 0);
                result[1] = mService.getLong("time_last_id_receive", 0);
                break;
            case PAYMENT:
                result[0] = mService.getLong("time_last_dl_payment", 0);
                result[1] = mService.getLong("time_last_id_payment", 0);
                break;
            case SETTACCT:
                result[0] = mService.getLong("time_last_dl_acct", 0);
                result[1] = mService.getLong("time_last_id_acct", 0);
                break;
            case ASSIST:
                result[0] = mService.getLong("time_last_dl_assist", 0);
                result[1] = mService.getLong("time_last_id_assist", 0);
                break;
            case INVOIIN:
                result[0] = mService.getLong("time_last_dl_invoiin", 0);
                result[1] = mService.getLong("time_last_id_invoiin", 0);
                break;
            case INVOIOUT:
                result[0] = mService.getLong("time_last_dl_invoiout", 0);
                result[1] = mService.getLong("time_last_id_invoiout", 0);
                break;
            case OTHERIN:
                result[0] = mService.getLong("time_last_dl_otherin", 0);
                result[1] = mService.getLong("time_last_id_otherin", 0);
                break;
            case OTHEREX:
                result[0] = mService.getLong("time_last_dl_otherex", 0);
                result[1] = mService.getLong("time_last_id_otherex", 0);
                break;
            case SALEMEMBER:
                result[0] = mService.getLong("time_last_dl_salemember", 0);
                result[1] = mService.getLong("time_last_id_salemember", 0);
                break;
            case CAPITALTRANSFER:
                result[0] = mService.getLong("time_last_dl_capitaltransfer", 0);
                result[1] = mService.getLong("time_last_id_capitaltransfer", 0);
                break;
            default:
                Logger.log(TAG, "wrong biztype at function updateLastTimeDL() type:" + type);
        }
        return result;
    }

    /**
     * Static shortcut that goes through getInstance, so mService is rebound to the current account
     * set just before the write.
     */
    public static void updateLastmodifyRemoteTimeDL(BizFactory.BizType type, long downloadTime, long id) {
        PreferencesUtil.getInstance().updateLastTimeDL(type, downloadTime, id);
    }

    /**
     * Turns the stored pair into strings, for example {5000, 0} becomes {"5000", null} and {5000,
     * 42} becomes {"5000", "42"}; an id of 0 is treated as no id, while a time of 0 is still
     * returned as "0".
     */
    public static String[] getLastModifyRemoteTimes(BizFactory.BizType type) {
        long[] timeInfo = PreferencesUtil.getInstance().getLastModifyRemoteTime(type);
        // Null only when type was null, since getLastModifyRemoteTime returns an array in every
        // other case.
        if (timeInfo != null) {
            return new String[]{
                    String.valueOf(timeInfo[0]), timeInfo[1] != 0 ? String.valueOf(timeInfo[1]) : null};
        } else {
            return null;
        }
    }

    /**
     * Builds a label for a millisecond timestamp in the default time zone: the result is "刚刚"
     * within one minute before now or any time later, "今天 HH:mm:ss" for the rest of today, "昨天
     * HH:mm:ss" for yesterday, and "yyyy-MM-dd HH:mm:ss" for anything earlier.
     */
    public String lastDownloadText(long date) {
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(date);
        // The start-of-day boundary comes from DateUtils.getStartOfDay and is what decides the
        // today case below.
        Calendar c = DateUtils.getStartOfDay(Calendar.getInstance());
        String display = "";
        // A timestamp before the boundary is not today and is handled by the yesterday and older
        // cases.
        if (last.before(c)) {
            // Moving the boundary back one calendar day makes it mark the start of yesterday, so a
            // timestamp at 23:10 yesterday is not before it and gets the yesterday label.
            c.add(Calendar.DAY_OF_MONTH, -1);
            if (last.before(c)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                display = format.format(last.getTime());
            } else {
                // The Chinese characters are not pattern letters to SimpleDateFormat, so they come
                // out as written and only HH:mm:ss is filled in, giving for example "昨天 23:10:00".
                SimpleDateFormat format = new SimpleDateFormat("昨天 HH:mm:ss");
                display = format.format(last.getTime());
            }
        } else {
            // c is replaced with the current moment, because the one-minute test is measured from
            // now, not from the start of the day.
            c = Calendar.getInstance();
            c.add(Calendar.MINUTE, -1);
            // after is strict, so a timestamp exactly one minute old falls to the "今天" branch;
            // timestamps in the future also pass this test and show "刚刚".
            if (last.after(c)) {
                /* 当天一分钟以内显示刚刚 */
                display = "刚刚";
            } else {
                // Used for timestamps from the start of today up to one minute ago, for example
                // "今天 09:05:30".
                SimpleDateFormat format = new SimpleDateFormat("今天 HH:mm:ss");
                display = format.format(last.getTime());
            }
        }
        return display;
    }
}
