package com.ralvelor.appstore.store.model.config;

import com.google.inject.AbstractModule;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.ralvelor.appstore.store.model.TransactionalWebSocketServerUnitOfWork;
import com.ralvelor.appstore.store.model.WebSocketServerUnitOfWork;
import com.ralvelor.appstore.store.model.desfire.CardFactory;
import com.ralvelor.appstore.store.model.desfire.NfcLibCardFactory;
import com.ralvelor.appstore.store.model.factory.MessageHandlerFactory;
import com.ralvelor.appstore.store.model.factory.RequestHandlerFactory;
import com.ralvelor.appstore.store.model.factory.RequestHandlerRunnerFactory;
import com.ralvelor.appstore.store.model.requesthandler.RequestHandlerRunner;
import com.ralvelor.appstore.store.model.requesthandler.ThreadedRequestHandlerRunner;

/**
 * Guice module for the store model: the factories of message handlers, request handlers and their
 * runners, the card access and the unit of work. Repositories, clock and system properties come
 * from MarketModelGuiceModule.
 */
public class StoreModelGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        install(new FactoryModuleBuilder().build(MessageHandlerFactory.class));
        install(new FactoryModuleBuilder().build(RequestHandlerFactory.class));
        install(new FactoryModuleBuilder().implement(RequestHandlerRunner.class, ThreadedRequestHandlerRunner.class)
                .build(RequestHandlerRunnerFactory.class));

        bind(CardFactory.class).to(NfcLibCardFactory.class);
        bind(WebSocketServerUnitOfWork.class).to(TransactionalWebSocketServerUnitOfWork.class);
    }
}
