/*
 * Adds to generic persistence a single application lookup by id that throws
 * EntityNotFoundInRepoException when no application matches.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;

public interface ApplicationRepository extends Repository<Application> {
    Application getById(final long applicationId) throws EntityNotFoundInRepoException;
}
