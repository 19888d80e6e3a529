package com.dornemex.sdk.analytics.report.log;

import lombok.Getter;
import lombok.Setter;

/**
 * The product part of a usage log: identity, account and the usage per day.
 */
@Getter
@Setter
public class ProductInfo {
    private String productId;
    private String productVersion;
    private String productRegNo;
    private String accountName;
    private String accountUser;
    private String ysUser;
    private String userRole;
    private String additionalInfo;
    private String serverAdditionalInfo;
    private String industry;
    private String business;
    private OperationDay[] operationDays;
}
