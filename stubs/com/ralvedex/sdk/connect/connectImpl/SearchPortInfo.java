// Stand-in for the label-printer SDK class com.ralvedex.sdk.connect.connectImpl.SearchPortInfo (not served).
package com.ralvedex.sdk.connect.connectImpl;

/**
 * One printer's answer to WifiConnect's discovery broadcast: the whole reply and the IP, name and
 * MAC fields taken from it (empty until set).
 */
public class SearchPortInfo {
    private String allInfo = "";
    private String ipAddress = "";
    private String prtName = "";
    private String macAddress = "";

    public void SetAllinfo(String info) {
        allInfo = info;
    }

    public void SetIPAddress(String ip) {
        ipAddress = ip;
    }

    public String GetIPAddress() {
        return ipAddress;
    }

    public void SetPrtName(String name) {
        prtName = name;
    }

    public String GetPrtName() {
        return prtName;
    }

    public void SetMACAddress(String mac) {
        macAddress = mac;
    }

    public String GetMACAddress() {
        return macAddress;
    }
}
