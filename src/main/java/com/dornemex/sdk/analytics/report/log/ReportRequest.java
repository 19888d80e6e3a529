package com.dornemex.sdk.analytics.report.log;

import lombok.Getter;
import lombok.Setter;

/**
 * A usage-log upload: the installation's guid and the product's usage.
 */
@Getter
@Setter
public class ReportRequest {
    private String guid;
    private ProductInfo productInfo;
}
