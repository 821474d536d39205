package com.ralvelor.appstore.query;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A query of the domain, narrowed by conditions and sorted before it runs.
 *
 * @param <T> the type of one result row
 */
public interface DomainQuery<T> {

    List<T> getResultList();

    <R> List<R> getResultList(Function<? super T, R> rowMapper);

    /**
     * Empty when no row matches.
     */
    Optional<T> getSingleResult();

    <E extends Exception> T getSingleResultOrThrow(Supplier<E> exceptionSupplier) throws E;

    int getResultSize();

    T findByIdOrThrow(long id) throws EntityNotFoundInRepoException;

    /**
     * Sorts ascending by a property of the query's alias.
     */
    void addAscSortedBy(String propertyName);
}
