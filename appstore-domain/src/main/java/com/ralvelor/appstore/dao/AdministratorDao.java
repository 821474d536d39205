/*
 * Reads administrators by building a new administrator query from the inherited query factory on
 * each call. The username lookup narrows that query before taking its single result, and the
 * existence check reuses that lookup.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.entity.Administrator;
import com.ralvelor.appstore.query.AdministratorQuery;
import com.ralvelor.appstore.repository.AdministratorRepository;

import java.util.List;
import java.util.Optional;

/**
 * Data access for {@link Administrator}.
 */
@Singleton
public class AdministratorDao extends AbstractDao<Administrator> implements AdministratorRepository {

    /**
     * Guice injects the query factory, and because of the singleton scope one instance serves the
     * whole injector.
     */
    @Inject
    public AdministratorDao(final DomainQueryFactory domainQueryFactory) {
        super(domainQueryFactory);
    }

    @Override
    public List<Administrator> getAll() {
        return domainQueryFactory.newAdministratorQuery().getResultList();
    }

    @Override
    public Optional<Administrator> getByUsername(final String username) {
        // Each call builds its own query, so the username filter applies to this lookup only.
        AdministratorQuery administratorQuery = domainQueryFactory.newAdministratorQuery();
        administratorQuery.withUsername(username);
        return administratorQuery.getSingleResult();
    }

    @Override
    public boolean existsWithUsername(final String username) {
        // Runs the full lookup and only tests the result for presence, so it costs as much as
        // getByUsername.
        return getByUsername(username).isPresent();
    }
}
