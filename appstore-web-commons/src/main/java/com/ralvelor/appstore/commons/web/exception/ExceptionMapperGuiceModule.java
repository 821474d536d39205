/*
 * Guice module that registers the local runtime and not-found mappers together with Jackson's JSON
 * parse and mapping mappers, so the JAX-RS runtime can pick them up as bindings.
 */
package com.ralvelor.appstore.commons.web.exception;

import com.fasterxml.jackson.jaxrs.base.JsonMappingExceptionMapper;
import com.fasterxml.jackson.jaxrs.base.JsonParseExceptionMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class ExceptionMapperGuiceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RuntimeExceptionMapper.class);
        bind(EntityNotFoundInRepoExceptionMapper.class);
        // The local mappers carry @Singleton on their classes, so only the Jackson mappers get
        // their scope set here.
        bind(JsonParseExceptionMapper.class).in(Singleton.class);
        bind(JsonMappingExceptionMapper.class).in(Singleton.class);
    }
}
