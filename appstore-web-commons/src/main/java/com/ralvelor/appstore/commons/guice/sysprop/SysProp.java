/*
 * Guice binding annotation for injected parameters; its enum value chooses which stored system
 * property a parameter receives.
 */
package com.ralvelor.appstore.commons.guice.sysprop;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@BindingAnnotation
@Target({ ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface SysProp {

	SystemPropertyKeyEnum value();
}
