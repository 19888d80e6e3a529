/*
 * Maps two-character response codes from a built-in table to display messages, and turns numeric
 * internal status codes into message text. A static initializer parses the table into a shared map
 * once, when the class loads. Both lookup methods read that map, and neither ever returns null.
 */
package com.jalrarix.poscore.util;

import java.util.HashMap;

public class ErrorCodeUtil {
    /**
     * Each entry has the form code:letter:message and ends with a semicolon; the first two
     * characters are used as the key, so every code must be exactly two characters.
     */
    private static final String responseCodeTable =
            "00:A:交易成功;" +
                    "01:C:请持卡人与发卡银行联系;" +
                    "03:C:无效商户;" +
                    "04:D:此卡为无效卡;" +
                    "05:C:持卡人认证失败;" +
                    "06:C:错误;" +
                    "10:A:显示部分批准金额，提示操作员;" +
                    "11:A:成功，VIP客户;" +
                    "12:C:无效交易;" +
                    "13:B:无效金额;" +
                    "14:B:无效卡号;" +
                    "15:C:此卡无对应发卡方;" +
                    "21:C:该卡未初始化或睡眠卡;" +
                    "22:C:操作有误，或超出交易允许天数;" +
                    "25:C:没有原始交易，请联系发卡方;" +
                    "30:C:报文格式错误,请重试;" +
                    "34:D:作弊卡,吞卡;" +
                    "38:D:密码错误次数超限，请与发卡方联系;" +
                    "40:C:发卡方不支持的交易类型;" +
                    "41:D:挂失卡（POS）;" +
                    "43:D:被窃卡（POS）;" +
                    "51:D:可用余额不足;" +
                    "54:D:该卡已过期;" +
                    "55:C:密码错;" +
                    "57:C:不允许此卡交易;" +
                    "58:C:发卡方不允许该卡在本终端进行此交易;" +
                    "59:C:卡片校验错;" +
                    "61:C:交易金额超限;" +
                    "62:C:受限制的卡;" +
                    "64:C:交易金额与原交易不匹配;" +
                    "65:C:超出取款次数限制;" +
                    "68:C:交易超时，请重试;" +
                    "75:C:密码错误次数超限;" +
                    "77:B:请重新签到后再交易;" +
                    "90:C:系统日切，请稍后重试;" +
                    "91:C:发卡方状态不正常，请稍后重试;" +
                    "92:C:发卡方线路异常，请稍后重试;" +
                    "94:C:拒绝，重复交易，请稍后重试;" +
                    "96:C:拒绝，交换中心异常，请稍后重试;" +
                    "97:D:终端号未登记;" +
                    "98:E:发卡方超时;" +
                    "99:B:PIN 格式错， 请重新签到;" +
                    "A0:B:MAC 校验错， 请重新签到;" +
                    "A1:C:转账货币不一致;" +
                    "A2:A:交易成功，请向资金转入行确认;" +
                    "A3:C:资金到账行账号不正确;" +
                    "A4:A:交易成功，请向资金到账行确认;" +
                    "A5:A:交易成功，请向资金到账行确认;" +
                    "A6:A:交易成功，请向资金到账行确认;" +
                    "A7:C:安全处理失败;" +
                    "FF:C:网络连接故障;";

    /**
     * Keys are the two-character codes; each value is the whole entry text, including the code and
     * letter, not just the message.
     */
    private static final HashMap<String, String> map = new HashMap<String, String>();

    static {
        // Because split drops trailing empty strings, the final semicolon adds no extra element.
        String[] datas = responseCodeTable.split(";");
        // Only pieces with a colon after the first character are stored; a later entry with the
        // same two-character prefix would replace an earlier one.
        for (String data : datas)
            if (data.indexOf(':') > 0)
                map.put(data.substring(0, 2), data);
    }

    /**
     * The "交易失败:" prefix is added for every code, whatever its letter. For example, "51" gives
     * "交易失败:51:D:可用余额不足" and an unlisted "Z9" gives "交易失败:Z9:C:交易失败".
     */
    public static String getMsgByResposeCode(String responseCode) {
        String val = map.get(responseCode);
        return "交易失败:" + (val == null ? (responseCode + ":C:交易失败") : val);
    }

    /**
     * Code -12 uses the first parameter's text, and -7 looks the first parameter up in the
     * response-code map. Any code without a case gives "未知错误:" followed by the number.
     */
    public static String toString(int code, Object[] params) {
        String msg;
        switch (code) {
        case -12:
            // An empty array or a null first element gives ".".
            msg =(params.length > 0 && params[0] != null) ? params[0].toString() : ".";
            break;
        case -7:
            // params must have at least one element here. A key that does not equal one of the
            // stored strings gets the fallback text.
            String val = map.get(params[0]);
            // The fallback uses the numeric code, so a miss gives "交易失败:-7:C:交易失败" rather than the
            // looked-up value.
            msg = "交易失败:" + (val == null ? (code + ":C:交易失败") : val);
            break;
        case -5:
            msg = "(内部错误)与服务通信异常";
            break;
        case -4:
            msg = "(内部错误)没有启动任务,不能执行这个功能.";
            break;
        case -3:
            msg = "(内部错误)已经启动任务,需等待上一个任务结束,才能开始新的任务.";
            break;
        case -2:
            msg = "(内部错误)未初始化,不能执行本操作";
            break;
        case -6:
            msg = "网络超时";
            break;
        case -1:
            msg = "未知错误.";
            break;
        default:
            msg = "未知错误:" + code;
        }
        return msg;
    }
}
