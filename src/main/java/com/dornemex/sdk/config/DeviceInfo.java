package com.dornemex.sdk.config;

/**
 * What the usage reports say about this installation: the application (by package name), its
 * version and the device it runs on.
 */
public class DeviceInfo {

    private final String appCode;
    private int type;
    private String model;
    private String brand;
    private int sdkVersion;
    private String deviceId;
    private String protocol;
    private String channel;
    private int versionCode;
    private String versionName;
    private int flags;

    /**
     * @param appCode the application's package name, which identifies it in the reports
     */
    public DeviceInfo(String appCode) {
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }

    /** The version name, e.g. "3.2.1". */
    public String getMainVersion() {
        return versionName;
    }

    /** The version code as text. */
    public String getSubVersion() {
        return String.valueOf(versionCode);
    }

    /** The Android API level as text. */
    public String getOsVersion() {
        return String.valueOf(sdkVersion);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

}
