package com.ralvelor.appstore.market.commons.rest.exception;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Used to indicate invalid data
 * Result will be returned as JSON object {@link ErrorDetails},
 * HTTP status code will be 422
 */
public class InvalidDataException extends WebApplicationException {
    /**
     * JAX-RS Response.Status has no constant for 422, so the raw code is passed to
     * Response.status(int).
     */
    private static final int STATUS_CODE_UNPROCESSABLE_ENTITY = 422;

    public InvalidDataException(ErrorDetails errorDetails) {
        super(Response.status(STATUS_CODE_UNPROCESSABLE_ENTITY)
                .entity(errorDetails)
                .type(MediaType.APPLICATION_JSON)
                .build());
    }
}
