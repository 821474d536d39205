/*
 * Checks the status and body that the exception mappers give. A WebApplicationException keeps its
 * status, any other runtime exception becomes 500, and a missing entity becomes 404.
 */
package com.ralvelor.appstore.commons.web.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class ExceptionMapperTest {

    @Test
    public void exceptionsAreAnsweredWithTheirStatus() {
        RuntimeExceptionMapper runtimeExceptionMapper = new RuntimeExceptionMapper();

        Response conflict = runtimeExceptionMapper.toResponse(
                new WebApplicationException(new IllegalStateException("taken"), 409));
        Response unprocessable = runtimeExceptionMapper.toResponse(
                new WebApplicationException(Response.status(422).entity("details").build()));
        Response failure = runtimeExceptionMapper.toResponse(new IllegalStateException("secret"));
        Response notFound = new EntityNotFoundInRepoExceptionMapper().toResponse(
                EntityNotFoundInRepoException.newInstance(String.class, 7));

        assertEquals(409, conflict.getStatus());
        // When the exception wraps a cause, the body is the cause's message.
        assertEquals("taken", conflict.getEntity());
        assertEquals(422, unprocessable.getStatus());
        // A prebuilt response keeps its status, but its entity is not passed on.
        assertNull(unprocessable.getEntity());
        assertEquals(500, failure.getStatus());
        // The message of an unexpected exception does not reach the body.
        assertNull(failure.getEntity());
        assertEquals(404, notFound.getStatus());
    }
}
