package com.dornemex.sdk.analytics.report.portal;

import lombok.Getter;
import lombok.Setter;

/**
 * The client part of a portal notice: product and app codes with their versions.
 */
@Getter
@Setter
public class ClientInfo {
    private String gAppCode;
    private String gMainVersion;
    private String gSubVersion;
    private String aAppCode;
    private String aMainVersion;
    private String serialNumber;
    private String signature;
    private String from;
    private String os;
}
