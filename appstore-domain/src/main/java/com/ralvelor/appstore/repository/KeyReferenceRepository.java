/*
 * Read-only access to key references: one id lookup that throws EntityNotFoundInRepoException for
 * an unknown id, with no add, remove or merge.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.KeyReference;

public interface KeyReferenceRepository {
    KeyReference getById(final long keyReferenceId) throws EntityNotFoundInRepoException;
}
