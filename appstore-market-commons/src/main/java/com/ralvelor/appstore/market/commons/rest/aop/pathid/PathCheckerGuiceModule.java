/*
 * Installs PathIdChecker around the methods of AbstractResource subclasses chosen by
 * RestMethodMatcherForPathChecker. The checker gets providers for the servlet request and URI info
 * rather than instances, since it is built once here and resolves them anew on each intercepted
 * call.
 */
package com.ralvelor.appstore.market.commons.rest.aop.pathid;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.matcher.Matchers;
import com.ralvelor.appstore.market.commons.rest.AbstractResource;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

/**
 * AOP module which defines interceptor classes for REST methods.
 */
public class PathCheckerGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        final Provider<HttpServletRequest> httpServletRequestProvider = this.getProvider( HttpServletRequest.class );
        final Provider<UriInfo> uriInfoProvider = this.getProvider( UriInfo.class );
        final PathIdChecker pathIdChecker = new PathIdChecker( httpServletRequestProvider, uriInfoProvider );
        this.bindInterceptor( Matchers.subclassesOf( AbstractResource.class ), new RestMethodMatcherForPathChecker(),
                pathIdChecker );
    }
}
