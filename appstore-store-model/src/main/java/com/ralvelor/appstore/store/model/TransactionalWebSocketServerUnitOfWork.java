/*
 * Maps the unit-of-work calls onto a JPA transaction, fetching the entity manager from the
 * provider on every call, so begin and end pair up only if the provider returns the same manager
 * to the same thread.
 */
package com.ralvelor.appstore.store.model;

import com.google.inject.Inject;
import com.google.inject.Provider;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * A transaction of the entity manager of the current thread: begin starts it, end commits it.
 */
public class TransactionalWebSocketServerUnitOfWork implements WebSocketServerUnitOfWork {

    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    TransactionalWebSocketServerUnitOfWork(Provider<EntityManager> entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public void begin() {
        entityManagerProvider.get().getTransaction().begin();
    }

    @Override
    public void end() {
        entityManagerProvider.get().getTransaction().commit();
    }

    @Override
    public void rollback() {
        final EntityTransaction transaction = entityManagerProvider.get().getTransaction();
        // JPA's rollback throws IllegalStateException on an inactive transaction, so this check
        // makes rollback a no-op after commit or without begin.
        if (transaction.isActive()) {
            transaction.rollback();
        }
    }
}
