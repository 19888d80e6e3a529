/*
 * Builds order numbers and ids as strings. Sales and return numbers combine a fixed prefix, a
 * formatted date and "-L". Other helpers step the serial in an existing number, build an id from
 * the MAC address and the time, or append a timestamp to a name. generateUniqueNo keeps the last
 * time it issued in a static field, so ids from this process keep rising.
 */
package com.dornemex.youshang.android.scm.common.util;

import com.dornemex.sdk.common.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OrderNoUtils {

    /**
     * Last millisecond value handed out, read and written only under the class lock.
     */
    private static long lastMoment;

    /**
     * 获得Order的下一个流水单号
     *
     * @param orderNo
     * @return
     */
    public static String incrementOrderNo(String orderNo) {
        // Expects a number that ends in a three-digit counter followed by two more characters such
        // as "-L". Example: "AB007-L" gives prefix "AB" and counter 7, so the result is "AB008-L".
        // A counter of 999 gives the four-digit "1000", and input shorter than 5 characters
        // throws.
        String prefix = orderNo.substring(0, orderNo.length() - 5);
        int currN = Integer.valueOf(orderNo.substring(orderNo.length() - 5, orderNo.length() - 2));
        return prefix + (currN + 1 < 10 ? "00" + (currN + 1) : (currN + 1 < 100 ? "0" + (currN + 1) : currN + 1 + "")) + "-L";
    }

    public static String generateSalesOrderNo() {
        String orderNo = "XS";
        // 取得当前日期
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        // 拿到格式化好的日期串
        String dateS = DateUtils.formatDate(currentDate);
        orderNo += dateS + "-L";
        return orderNo;
    }

    /**
     * 生成全球唯一的id
     *
     * @return
     */
    public static String generateUniqueNo() {
        // 本机Mac 地址的唯一性来确保这一 ID能够唯一地生成。
        String mac = MacAddressUtil.getMacAddress().replaceAll(":", "");
        long moment;
        synchronized (OrderNoUtils.class) {
            // Taking the larger of the clock and last+1 keeps values strictly rising, even when
            // two calls share a millisecond or the clock goes back.
            moment = Math.max(System.currentTimeMillis(), lastMoment + 1);
            lastMoment = moment;
        }
        return mac + "-" + moment;
    }

    /**
     * 生成退货单单号
     *
     * @return
     */
    public static String generateReturnOrderNo() {
        String orderNo = "RC";
        // 取得当前日期
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();
        // 拿到格式化好的日期串
        String dateS = DateUtils.formatDate(currentDate);
        orderNo += dateS + "-L";

        return orderNo;
    }

    /**
     * 在名称后追加当前时间戳
     *
     * @return
     */
    public static String appendTimestamp(String dbName) {
        Date currentDate = Calendar.getInstance().getTime();
        // Uses the default time zone at second precision, so two calls within the same second
        // append the same suffix.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        dbName += sdf.format(currentDate);
        return dbName;
    }
}
