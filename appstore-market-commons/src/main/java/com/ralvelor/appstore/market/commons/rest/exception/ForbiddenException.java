package com.ralvelor.appstore.market.commons.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The method or operation is not allowed in the current context
 * Result will be returned as JSON object {@link ErrorDetails},
 * HTTP status code will be 403
 */
public class ForbiddenException extends WebApplicationException {
    private static final long serialVersionUID = 1L;

    /**
     * Without details the 403 response has no body, though the JSON type is still set.
     */
    public ForbiddenException() {
        super(Response.status(Response.Status.FORBIDDEN)
                .type(MediaType.APPLICATION_JSON)
                .build());
    }

    /**
     * Same 403 response, but with the ErrorDetails as JSON body.
     */
    public ForbiddenException(ErrorDetails errorDetails) {
        super(Response.status(Response.Status.FORBIDDEN)
                .entity(errorDetails)
                .type(MediaType.APPLICATION_JSON)
                .build());
    }
}
