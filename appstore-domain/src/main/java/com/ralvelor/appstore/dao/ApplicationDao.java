/*
 * Loads one Application by id through the query that also carries the application-data-complete
 * flag, and turns an empty result into EntityNotFoundInRepoException.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.query.ApplicationWithDataCompleteFlagQuery;
import com.ralvelor.appstore.repository.ApplicationRepository;

import java.util.Optional;

/**
 * Data access for {@link Application}.
 */
@Singleton
public class ApplicationDao extends AbstractDao<Application> implements ApplicationRepository {

    @Inject
    public ApplicationDao(final DomainQueryFactory domainQueryFactory) {
        super(domainQueryFactory);
    }

    @Override
    public Application getById(long id) throws EntityNotFoundInRepoException {
        ApplicationWithDataCompleteFlagQuery applicationWithDataCompleteFlagQuery =
                domainQueryFactory.newApplicationWithDataCompleteFlagQuery();
        applicationWithDataCompleteFlagQuery.withApplicationId(id);
        Optional<Application> applicationOptional = applicationWithDataCompleteFlagQuery.getSingleApplicationResult();
        // An absent result means no application has this id; the exception is built from the
        // entity class alone, without the id.
        if (!applicationOptional.isPresent()) {
            throw EntityNotFoundInRepoException.newInstance(Application.class);
        }

        return applicationOptional.get();
    }


}
