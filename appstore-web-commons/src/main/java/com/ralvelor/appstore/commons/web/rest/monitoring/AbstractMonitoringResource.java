/*
 * JAX-RS monitoring endpoints that delegate to the injected MonitoringService: readiness, a
 * liveness probe that always answers 204, version and build number strings, JVM status text and a
 * combined plain-text summary. Readiness and the summary both call MonitoringService.ready with
 * the flag fixed at construction, so every request reruns the database check and, when enabled,
 * the card library check.
 */
package com.ralvelor.appstore.commons.web.rest.monitoring;

import com.google.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Health and build-info endpoints shared across services. Each subclass decides through the
 * constructor whether readiness also tests the nfclib card library.
 */
public abstract class AbstractMonitoringResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractMonitoringResource.class);

    /**
     * Passed unchanged to every readiness call, so /ready and the summary always run the same
     * checks.
     */
    private final boolean performNfcLibCheck;

    /**
     * Injected into the field after the constructor has run, so it is still null inside the
     * constructor.
     */
    @Inject
    private MonitoringService monitoringService;

    /**
     * @param performNfcLibCheck true if the nfclib card library test shall be included in ready endpoint. False otherwise.
     */
    protected AbstractMonitoringResource(boolean performNfcLibCheck) {
        this.performNfcLibCheck = performNfcLibCheck;
    }

    @GET
    @Path("/ready")
    public Response ready() {
        LOGGER.trace("ready called");
        // An exception from the service becomes a 500 whose body is the exception message.
        try {
            List<String> errorMessages = monitoringService.ready(performNfcLibCheck);
            if (!errorMessages.isEmpty()) {
                // Example: messages "db down" and "card failed" give a 500 with the two messages
                // on separate lines.
                return Response.serverError().entity(StringUtils.join(errorMessages, "\n")).build();
            }
        } catch (Exception e) {
            return Response.serverError().entity(e.getMessage()).build();
        }
        // A 204 with no body means every check passed.
        return Response.noContent().build();
    }

    @GET
    @Path("/running")
    public Response running() {
        LOGGER.trace("running called");
        return Response.noContent().build();
    }

    @GET
    @Path("/version")
    public Response version() {
        LOGGER.trace("version called");
        String version = monitoringService.getVersion();
        return Response.ok(version).build();
    }

    @GET
    @Path("/buildnumber")
    public Response buildNumber() {
        LOGGER.trace("buildNumber called");
        String buildNumber = monitoringService.getBuildNumber();
        return Response.ok(buildNumber).build();
    }

    @GET
    @Path("/jvm")
    @Produces(MediaType.TEXT_PLAIN)
    public Response jvmStatus() {
        LOGGER.trace("jvm called");
        String jvmStatus = monitoringService.getJvmStatus().toString();
        return Response.ok(jvmStatus).build();
    }

    /**
     * Unlike ready(), exceptions here are not caught and go to the registered exception mappers,
     * and failures are joined with ", " on one line, for example "ready: NO, db down, card
     * failed".
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    public Response summary() {
        StringBuilder sb = new StringBuilder();
        sb.append("ready: ");
        List<String> errorMessages = monitoringService.ready(performNfcLibCheck);
        if (errorMessages.isEmpty()) {
            sb.append("YES\n");
        } else {
            sb.append("NO, ");
            String errorMessagesString = errorMessages.stream().collect(Collectors.joining(", "));
            sb.append(errorMessagesString);
            sb.append('\n');
        }
        Map<String, Object> summary = monitoringService.getSummary();
        // The summary is a HashMap, so the order of the version, build number and build time lines
        // is not fixed.
        for (String key : summary.keySet()) {
            sb.append(key);
            sb.append(": ");
            sb.append(summary.get(key));
            sb.append('\n');
        }
        sb.append("JVM: ");
        // Appends the Info object's toString(), the same text /jvm returns.
        sb.append(monitoringService.getJvmStatus());
        sb.append('\n');
        return Response.ok(sb.toString()).build();
    }
}
