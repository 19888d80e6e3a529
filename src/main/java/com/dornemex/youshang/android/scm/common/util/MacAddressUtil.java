/*
 * Reads the device MAC address as text from the kernel's network interface files. It tries wlan0
 * first and falls back to eth0 when the first yields nothing. It returns the trimmed text, or an
 * empty string when neither file gives any; any exception is printed and swallowed.
 */
package com.dornemex.youshang.android.scm.common.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;

/**
 * <p>
 * MAC地址读取工具类
 * <p>
 */
public class MacAddressUtil {

    public static String getMacAddress() {
        String macAddress = "";

        // 先读wlan0的mac值，读不到再读eth0
        try {
            File file = new File("sys/class/net/wlan0/address");
            if (file.exists()) {
                FileInputStream fis_name = new FileInputStream("sys/class/net/wlan0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis_name.read(buffer);
                fis_name.close();
                if (byteCount > 0) {
                    macAddress = new String(buffer, 0, byteCount, "utf-8");
                }
            }

            if (TextUtils.isEmpty(macAddress)) {
                // There is no exists check here, so a missing eth0 file throws, lands in the
                // catch, and the empty string is returned.
                FileInputStream fis_name = new FileInputStream("sys/class/net/eth0/address");
                byte[] buffer = new byte[8192];
                int byteCount = fis_name.read(buffer);
                fis_name.close();
                if (byteCount > 0) {
                    macAddress = new String(buffer, 0, byteCount, "utf-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress.trim();
    }

}
