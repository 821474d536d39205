/*
 * Base for JAX-RS resources: the container injects the servlet request and the userId path
 * segment, and subclasses read the caller's login name from the request principal or the caller's
 * numeric id from the existing session.
 */
package com.ralvelor.appstore.market.commons.rest;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

/**
 * Abstract REST resource base class.
 */
public abstract class AbstractResource {

    @Context
    private HttpServletRequest httpServletRequest;

    @PathParam(MarketConstants.PATH_PARAM_USER_ID)
    protected long userId;

    protected String getUsername() {
        final Principal userPrincipal = this.httpServletRequest.getUserPrincipal();
        if (userPrincipal == null) {
            throw new IllegalStateException("userPrincipal not available, no open session?");
        }
        return userPrincipal.getName();
    }

    /**
     * getSession(false) never creates a session, so this needs an existing session whose
     * ATTRIBUTE_ID attribute holds a Long; with no session, or no attribute, the dereference or
     * unboxing throws.
     */
    protected long getIdOfCurrentUser() {
        final HttpSession session = this.httpServletRequest.getSession(false);
        return (Long)session.getAttribute(MarketConstants.ATTRIBUTE_ID);
    }
}
