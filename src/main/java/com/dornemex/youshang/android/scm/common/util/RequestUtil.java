/*
 * Passes cookie clearing on to HttpUtils.
 */
package com.dornemex.youshang.android.scm.common.util;

/**
 * 网络请求的会话操作
 */
public class RequestUtil {

    /** 清除Cookies信息（登录会话） */
    public static void clearCookies() {
        HttpUtils.clearCookies();
    }
}
