/*
 * Shares one Gson instance, created on first use, for JSON conversion. Both methods are
 * synchronized on the class and return null instead of throwing when Gson fails, printing the
 * stack trace.
 */
package com.dornemex.youshang.android.scm.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtils {

    private static Gson gson;

    private static Gson getGson() {
        if (null == gson) {
            synchronized (GsonUtils.class) {
                if (null == gson) {
                    gson = new Gson();
                }
            }
        }
        return gson;
    }

    /**
     * A null result can mean either a failure or JSON that maps to null.
     */
    public synchronized static <T> T fromJson2(String json, Type type) {
        T result = null;
        try {
            result = getGson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized static String toJson2(Object obj) {
        String result = null;
        try {
            result = getGson().toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
