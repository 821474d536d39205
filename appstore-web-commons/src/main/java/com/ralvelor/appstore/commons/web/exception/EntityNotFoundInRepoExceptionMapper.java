/*
 * Turns an EntityNotFoundInRepoException raised during a JAX-RS request into a 404 response, after
 * logging the exception with its stack trace at error level.
 */
package com.ralvelor.appstore.commons.web.exception;

import com.google.inject.Singleton;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Provider
@Singleton
public class EntityNotFoundInRepoExceptionMapper implements ExceptionMapper<EntityNotFoundInRepoException> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EntityNotFoundInRepoExceptionMapper.class);

    public Response toResponse(EntityNotFoundInRepoException exception) {
        LOGGER.error("request failed", exception);
        // No entity is set, so the exception message never reaches the client and only the status
        // signals the missing entity.
        return Response.status(Response.Status.NOT_FOUND).build();
    }

}
