package com.dornemex.sdk.analytics.report.log;

import lombok.Getter;
import lombok.Setter;

/**
 * How often one function (by key) was used on a day, and from where in the app.
 */
@Getter
@Setter
public class FunctionUsage {
    private String functionKey;
    private String operationCount;
    private String appVisitPos;
}
