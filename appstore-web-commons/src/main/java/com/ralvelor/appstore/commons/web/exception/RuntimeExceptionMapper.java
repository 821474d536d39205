/*
 * Catch-all mapper for any RuntimeException leaving a JAX-RS resource. A WebApplicationException
 * keeps the status and headers of its own response and gets its cause's message as body. Every
 * other runtime exception is logged and becomes an empty 500.
 */
package com.ralvelor.appstore.commons.web.exception;

import com.google.inject.Singleton;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Singleton
public class RuntimeExceptionMapper implements ExceptionMapper<RuntimeException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(RuntimeExceptionMapper.class);

    public Response toResponse(RuntimeException exception) {
        if (exception instanceof WebApplicationException) {
            WebApplicationException wae = (WebApplicationException) exception;
            Throwable cause = wae.getCause();
            // With no cause the entity is null, so the response is sent without a body.
            String message = cause == null ? null : cause.getMessage();
            // fromResponse copies the exception's status and headers, and the entity is then
            // replaced by the message.
            return Response.fromResponse(wae.getResponse()).entity(message).build();
        } else {
            LOGGER.error("request failed", exception);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }
}
