package com.dornemex.sdk.analytics.report.portal;

import lombok.Getter;
import lombok.Setter;

/**
 * A login/logout notice to the portal: the action, a unique update number and the client.
 */
@Getter
@Setter
public class ClientRequest {
    private String action;
    private String updateNumber;
    private ClientInfo clientInfo;
}
