package com.ralvelor.appstore.market.commons.rest.aop.pathid;

import com.google.inject.matcher.AbstractMatcher;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import javax.ws.rs.HttpMethod;

/**
 * Matches the JAX-RS resource methods (annotated with GET, POST, PUT, DELETE or another HTTP
 * method) that are not marked with {@link NoPathIdCheck}.
 */
public class RestMethodMatcherForPathChecker extends AbstractMatcher<Method> {

    @Override
    public boolean matches(final Method method) {
        if (method.isSynthetic() || method.isAnnotationPresent(NoPathIdCheck.class)) {
            return false;
        }
        for (final Annotation annotation : method.getAnnotations()) {
            if (annotation.annotationType().isAnnotationPresent(HttpMethod.class)) {
                return true;
            }
        }
        return false;
    }
}
