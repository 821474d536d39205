package com.ralvelor.appstore.query;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Parameter;
import javax.persistence.TypedQuery;

/**
 * Builds an HQL query from a base query, the conditions (joined with AND), group by and order by
 * expressions, and binds the named parameters that the query uses.
 *
 * @param <T> the type of one result row
 */
public abstract class AbstractDomainQuery<T> implements DomainQuery<T> {

    private final Class<T> resultClass;
    private final EntityManager entityManager;
    private final String alias;
    /** Counts the rows; only the entity's own base query has one. */
    private final String countQuery;
    private String baseQuery;
    private final List<String> conditions = new ArrayList<>();
    private final Map<String, Object> parameters = new HashMap<>();
    private final List<String> groupByExpressions = new ArrayList<>();
    private final List<String> orderByExpressions = new ArrayList<>();

    /**
     * Selects the entities of resultClass under alias.
     */
    protected AbstractDomainQuery(Class<T> resultClass, EntityManager entityManager, String alias) {
        this(resultClass, entityManager, alias, "SELECT " + alias + " FROM " + resultClass.getSimpleName() + " " + alias,
                "SELECT COUNT(" + alias + ") FROM " + resultClass.getSimpleName() + " " + alias);
    }

    protected AbstractDomainQuery(Class<T> resultClass, EntityManager entityManager, String alias, String baseQuery) {
        this(resultClass, entityManager, alias, baseQuery, null);
    }

    private AbstractDomainQuery(Class<T> resultClass, EntityManager entityManager, String alias, String baseQuery,
            String countQuery) {
        this.resultClass = resultClass;
        this.entityManager = entityManager;
        this.alias = alias;
        this.baseQuery = baseQuery;
        this.countQuery = countQuery;
    }

    protected void setBaseQuery(String baseQuery) {
        this.baseQuery = baseQuery;
    }

    protected void addCondition(String condition) {
        conditions.add(condition);
    }

    protected void addCondition(String condition, String parameterName, Object value) {
        addCondition(condition);
        addParameter(parameterName, value);
    }

    protected void addParameter(String parameterName, Object value) {
        parameters.put(parameterName, value);
    }

    protected void addGroupBy(String expression) {
        groupByExpressions.add(expression);
    }

    protected void addAscOrderBy(String expression) {
        orderByExpressions.add(expression + " ASC");
    }

    protected void addDescOrderBy(String expression) {
        orderByExpressions.add(expression + " DESC");
    }

    @Override
    public void addAscSortedBy(String propertyName) {
        addAscOrderBy(alias + "." + propertyName);
    }

    /**
     * @param count true for the query that counts the rows, which is neither grouped nor sorted
     */
    protected <S> TypedQuery<S> createQuery(Class<S> clazz, boolean count) {
        if (count && countQuery == null) {
            throw new IllegalStateException("only the entity's own base query can be counted");
        }
        final StringBuilder hql = new StringBuilder(count ? countQuery : baseQuery);
        if (!conditions.isEmpty()) {
            hql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (!count && !groupByExpressions.isEmpty()) {
            hql.append(" GROUP BY ").append(String.join(", ", groupByExpressions));
        }
        if (!count && !orderByExpressions.isEmpty()) {
            hql.append(" ORDER BY ").append(String.join(", ", orderByExpressions));
        }
        final TypedQuery<S> query = entityManager.createQuery(hql.toString(), clazz);
        // A parameter that only an ORDER BY uses is missing from the count query.
        for (Parameter<?> parameter : query.getParameters()) {
            if (parameters.containsKey(parameter.getName())) {
                query.setParameter(parameter.getName(), parameters.get(parameter.getName()));
            }
        }
        return query;
    }

    @Override
    public List<T> getResultList() {
        return createQuery(resultClass, false).getResultList();
    }

    @Override
    public <R> List<R> getResultList(Function<? super T, R> rowMapper) {
        return getResultList().stream().map(rowMapper).collect(Collectors.toList());
    }

    /**
     * Runs the query for rows of another class than T and maps each one.
     */
    protected <S, R> List<R> getResultList(Class<S> rowClass, Function<? super S, R> rowMapper) {
        return createQuery(rowClass, false).getResultList().stream().map(rowMapper).collect(Collectors.toList());
    }

    @Override
    public Optional<T> getSingleResult() {
        try {
            return Optional.of(createQuery(resultClass, false).getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    @Override
    public <E extends Exception> T getSingleResultOrThrow(Supplier<E> exceptionSupplier) throws E {
        return getSingleResult().orElseThrow(exceptionSupplier);
    }

    @Override
    public int getResultSize() {
        return createQuery(Long.class, true).getSingleResult().intValue();
    }

    @Override
    public T findByIdOrThrow(long id) throws EntityNotFoundInRepoException {
        addCondition(alias + ".id=:id", "id", id);
        return getSingleResultOrThrow(() -> EntityNotFoundInRepoException.newInstance(resultClass, id));
    }

    /**
     * Unchecked cast of one column of a multi-column row; the type is inferred from the
     * assignment.
     */
    @SuppressWarnings("unchecked")
    protected static <C> C getColumn(Object[] row, int columnIndex) {
        return (C) row[columnIndex];
    }
}
