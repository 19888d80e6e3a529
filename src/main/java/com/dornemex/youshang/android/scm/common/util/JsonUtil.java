package com.dornemex.youshang.android.scm.common.util;

/**
 * 解析 JSON 和查询结果时用的字符串检查，即 {@link StringUtil} 的各方法（空值、"null" 文本的处理）
 */
public class JsonUtil extends StringUtil {
}
