/*
 * Normalises a comma-separated id list by splitting on commas, trimming each item and rejoining
 * only the non-empty ones.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.text.TextUtils;

/**
 * 上次下载到的单据id列表（逗号分隔）的处理
 */
public class IdListUtils {

    /**
     * 规整id列表：去掉空白和空项，例如 " 12, 13,,14 " 得 "12,13,14"；为空或"null"时返回""
     */
    public static String parseIds(String ids) {
        if (StringUtil.isNullString(ids)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                // A comma goes only between kept items, so empty items at either end leave no
                // stray comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(trimmed);
            }
        }
        return sb.toString();
    }
}
