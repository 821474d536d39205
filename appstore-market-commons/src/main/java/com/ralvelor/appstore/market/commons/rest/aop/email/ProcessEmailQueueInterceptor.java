/*
 * Runs the intercepted resource method first and, only if it returns normally, hands the entity
 * manager's transaction to the send email queue processor. Both collaborators come through
 * providers fetched at call time, not at construction. Before processing, it requires the entity
 * manager to be open and its transaction inactive, and it returns the method's result unchanged.
 */
package com.ralvelor.appstore.market.commons.rest.aop.email;

import com.google.inject.Provider;
import com.ralvelor.appstore.market.commons.email.SendEmailQueueProcessor;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice AOP interceptor which processes the email queue, which was extended while processing the data.
 */
public class ProcessEmailQueueInterceptor implements MethodInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger( ProcessEmailQueueInterceptor.class );

    private final Provider<SendEmailQueueProcessor> sendEmailQueueProcessorProvider;

    private final Provider<EntityManager>           entityManagerProvider;

    /**
     * Creates a new interceptor.
     *
     * @param sendEmailQueueProcessorProvider the provider for the send email queue processor
     * @param entityManagerProvider the entity manager provider
     */
    public ProcessEmailQueueInterceptor( final Provider<SendEmailQueueProcessor> sendEmailQueueProcessorProvider,
                                         final Provider<EntityManager> entityManagerProvider ) {
        this.sendEmailQueueProcessorProvider = sendEmailQueueProcessorProvider;
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public Object invoke( final MethodInvocation invocation ) throws Throwable {
        // Proceeding first means an exception from the method skips queue processing and
        // propagates as is.
        final Object result = invocation.proceed();

        final EntityManager entityManager = this.entityManagerProvider.get();
        if ( !entityManager.isOpen() ) {
            throw new IllegalStateException( "entity manager is already closed" );
        }

        final EntityTransaction transaction = entityManager.getTransaction();
        // The processor is given a transaction that is not active; if one is still active, the
        // call fails with IllegalStateException even though the method's work has already
        // completed.
        if ( transaction.isActive() ) {
            throw new IllegalStateException( "transaction is already active" );
        }

        final SendEmailQueueProcessor sendEmailQueueProcessor = this.sendEmailQueueProcessorProvider.get();
        LOGGER.debug( "begin processing of send email queue" );
        sendEmailQueueProcessor.process( transaction );

        return result;
    }
}
