/*
 * Sets the add, remove and merge contract shared by the entity repositories, limited to Entity
 * subtypes. Merge returns an entity.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.Entity;

public interface Repository<T extends Entity> {
    void add(final T entity);

    void remove(final T entity);

    T merge(final T entity);
}
