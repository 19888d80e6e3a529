package com.dornemex.sdk.analytics.report.log;

import lombok.Getter;
import lombok.Setter;

/**
 * One day of a usage log (yyyyMMdd) with the functions used that day.
 */
@Getter
@Setter
public class OperationDay {
    private String operationDay;
    private FunctionUsage[] functions;
}
