package com.ralvelor.appstore.server;

import com.ralvelor.appstore.commons.web.CommonWebConstants;
import com.ralvelor.appstore.commons.web.rest.monitoring.AbstractMonitoringResource;

import javax.ws.rs.Path;

/**
 * The monitoring endpoints of the server; readiness includes the card library check.
 */
@Path(CommonWebConstants.MONITORING_URL)
public class MonitoringResource extends AbstractMonitoringResource {

    public MonitoringResource() {
        super(true);
    }
}
