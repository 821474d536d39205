package com.ralvelor.appstore.market.commons.rest.aop.pathid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker annotation which is used on JAX-RS resources to indicate that the current user id (from session context)
 * must not be compared with the current user id in the path of the resource.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoPathIdCheck {
}
