package com.dornemex.sdk.common.upgrade;

import lombok.Getter;
import lombok.Setter;

/**
 * The installed application's name and version, as read from its package info.
 */
@Getter
@Setter
public class VersionInfo {
    private String appName;
    private int versionCode;
    private String versionName;
}
