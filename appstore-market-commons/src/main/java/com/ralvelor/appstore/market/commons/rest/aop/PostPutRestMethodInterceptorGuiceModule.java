/*
 * Wires two interceptors onto subclasses of AbstractResource: every POST or PUT method gets
 * validation, and those also marked ProcessEmailQueue get email queue processing. The interceptors
 * are built directly here, so their collaborators come from binder providers that resolve only
 * after the injector exists.
 */
package com.ralvelor.appstore.market.commons.rest.aop;

import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;
import com.ralvelor.appstore.market.commons.email.SendEmailQueueProcessor;
import com.ralvelor.appstore.market.commons.rest.AbstractResource;
import com.ralvelor.appstore.market.commons.rest.aop.email.ProcessEmailQueue;
import com.ralvelor.appstore.market.commons.rest.aop.email.ProcessEmailQueueInterceptor;
import com.ralvelor.appstore.market.commons.rest.aop.validation.ValidationInterceptor;

import java.lang.reflect.AnnotatedElement;

import javax.persistence.EntityManager;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;

/**
 * Guice AOP module for methods annotated with JAX-RS POST and PUT annotations.
 */
public class PostPutRestMethodInterceptorGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        final ValidationInterceptor validationInterceptor = new ValidationInterceptor();

        final Provider<EntityManager> entityManagerProvider = this.getProvider( EntityManager.class );
        final Provider<SendEmailQueueProcessor> sendEmailQueueProcessorProvider =
                this.getProvider( SendEmailQueueProcessor.class );
        final ProcessEmailQueueInterceptor processEmailQueueInterceptor =
                new ProcessEmailQueueInterceptor( sendEmailQueueProcessorProvider, entityManagerProvider );

        final Matcher<AnnotatedElement> postPutMatcher = Matchers.annotatedWith( POST.class )
                .or( Matchers.annotatedWith( PUT.class ) );
        final Matcher<AnnotatedElement> processEmailQueueMatcher = postPutMatcher.and( Matchers.annotatedWith(
                ProcessEmailQueue.class ) );
        // Bound before the validation interceptor, so for a method matched by both Guice runs this
        // one outermost; validation runs inside it, and the queue is processed only after the
        // validated method returns.
        this.bindInterceptor( Matchers.subclassesOf( AbstractResource.class ), processEmailQueueMatcher,
                processEmailQueueInterceptor );

        this.bindInterceptor( Matchers.subclassesOf( AbstractResource.class ), postPutMatcher,
                validationInterceptor );


        // Guice does not inject objects created with new; this asks it to inject the interceptor's
        // members once the injector is created.
        this.requestInjection( processEmailQueueInterceptor );

    }
}
