package com.ralvelor.appstore.market.commons.rest.aop.pathid;

import com.google.inject.Provider;
import com.ralvelor.appstore.market.commons.rest.MarketConstants;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;

import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interceptor class which is used to check whether the the user is within its own session.<br />
 * The current user id, which is stored as attribute within the session, is compared with the user id in
 * the rest path.
 */
public class PathIdChecker implements MethodInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger( PathIdChecker.class );

    /** The user id is not set in the session or the user id path parameter is invalid. */
    @SuppressWarnings("serial")
    public static class InvalidPathIdException extends RuntimeException {

        public InvalidPathIdException( final String message ) {
            super( message );
        }
    }

    private final Provider<HttpServletRequest> httpServletRequestProvider;
    private final Provider<UriInfo> uriInfoProvider;

    /**
     * Creates a new path id checker.
     *
     * @param httpServletRequestProvider the provider for the {@link javax.servlet.http.HttpServletRequest} object
     * @param uriInfoProvider the provider for the URI information
     */
    public PathIdChecker( final Provider<HttpServletRequest> httpServletRequestProvider,
                          final Provider<UriInfo> uriInfoProvider ) {
        this.httpServletRequestProvider = httpServletRequestProvider;
        this.uriInfoProvider = uriInfoProvider;
    }

    /**
     * Lets the call proceed only when the session user id equals the single userId path parameter.
     * Otherwise it throws before the method runs.
     */
    @Override
    public Object invoke( final MethodInvocation invocation ) throws Throwable {
        // No session is created here; without one the user id counts as not set.
        final HttpSession session = this.httpServletRequestProvider.get().getSession( false );
        final Object attribute = session == null ? null : session.getAttribute( MarketConstants.ATTRIBUTE_ID );
        if ( null == attribute ) {
            throw new InvalidPathIdException(MarketConstants.ATTRIBUTE_ID + " is not set in session");
        }
        // Compared as text: a Long 42 becomes "42", which matches path "42" but not "042".
        final String userIdInContext = String.valueOf( attribute );
        final MultivaluedMap<String, String> pathParameters =this.uriInfoProvider.get().getPathParameters();
        final List<String> paramList = pathParameters.get( MarketConstants.PATH_PARAM_USER_ID );
        // A missing or repeated userId path parameter is rejected as invalid rather than treated
        // as a mismatch.
        if ( paramList == null || paramList.size() != 1 ) {
            throw new InvalidPathIdException("path param '" + MarketConstants.PATH_PARAM_USER_ID + "' is invalid, " + paramList );
        }

        final String userIdInPath = paramList.get( 0 );
        // A mismatch is logged with both ids and reported as ForbiddenException with
        // USER_ID_MISMATCH.
        if ( !Objects.equals( userIdInContext, userIdInPath ) ) {
            LOGGER.error( "user ids do not match, userIdInContext={}, userIdInPath={}",
            		userIdInContext, userIdInPath );
            throw new ForbiddenException( ErrorDetails.newInstance( ErrorCodeEnum.USER_ID_MISMATCH ) );
        }
        return invocation.proceed();
    }
}
