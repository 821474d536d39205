/*
 * Base for the JPA repositories. It keeps the shared query factory and its EntityManager provider,
 * and turns add, remove and merge into the matching calls on the manager current at call time. It
 * also gives subclasses a helper for reading columns from multi-column query rows.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Provider;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.entity.Entity;
import com.ralvelor.appstore.repository.Repository;

import javax.persistence.EntityManager;

/**
 * Abstract JPA repository.
 *
 * @param <T>
 *        Entity type
 */
public abstract class AbstractDao<T extends Entity> implements Repository<T> {

    protected final DomainQueryFactory domainQueryFactory;
    protected final Provider<EntityManager> entityManagerProvider;

    protected AbstractDao(final DomainQueryFactory domainQueryFactory) {
        this.domainQueryFactory = domainQueryFactory;
        this.entityManagerProvider = domainQueryFactory.getEntityManagerProvider();
    }

    /**
     * Casts row to Object[] and returns one element as the caller's expected type. The cast is
     * unchecked, so a wrong type fails with ClassCastException where the result is assigned.
     */
    protected static <T> T getColumn(Object row, int columnIndex) {
        return (T) ((Object[]) row)[columnIndex];
    }

    @Override
    public void add(T entity) {
        entityManagerProvider.get().persist(entity);
    }

    @Override
    public void remove(T entity) {
        entityManagerProvider.get().remove(entity);
    }

    @Override
    public T merge(T entity) {
        // Per JPA, the returned instance is the managed one, so callers should go on with the
        // return value.
        return entityManagerProvider.get().merge(entity);
    }
}
