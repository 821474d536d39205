package com.ralvelor.appstore.market.commons.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Used to indicate an entity conflict
 * Result will be returned as JSON object {@link ErrorDetails},
 * HTTP status code will be 409
 */
public class ConflictException extends WebApplicationException {

    private static final long serialVersionUID = 1L;

    /**
     * The complete 409 response with its JSON entity is built up front, so JAX-RS sends it as is.
     */
    public ConflictException(ErrorDetails errorDetails) {
        super(Response.status(Response.Status.CONFLICT)
                .entity(errorDetails)
                .type(MediaType.APPLICATION_JSON)
                .build());
    }
}
