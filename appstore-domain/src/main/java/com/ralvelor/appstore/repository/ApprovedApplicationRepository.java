/*
 * Persists approvals linking a card issuer to an application. It looks them up by id, by
 * application, by aid or by approved-application id, and lists an issuer's applications as DTOs
 * filtered by a list of aid values.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface ApprovedApplicationRepository extends Repository<ApprovedApplication> {
    /**
     * Only this id lookup throws on a miss; the three card-issuer lookups below report absence
     * with an empty Optional.
     */
    ApprovedApplication getById(final long id) throws EntityNotFoundInRepoException;

    Optional<ApprovedApplication> getByCardIssuerAndApplication(final CardIssuer cardIssuer, final Application application);

    Optional<ApprovedApplication> getByCardIssuerAndAid(final CardIssuer cardIssuer, final int aid);

    Optional<ApprovedApplication> getByCardIssuerAndApprovedAppId(final CardIssuer cardIssuer, final long approvedAppId);

    /**
     * Returns DTOs rather than entities; getAvailableApplications takes the same issuer and aid
     * list plus a caller-supplied logo URL mapper.
     */
    List<ApprovedApplicationDto> getApplications(final CardIssuer cardIssuer, final List<Integer> aidsToFilterBy);

    /**
     * The caller supplies the mapping from an application id to its logo URL; like every parameter
     * here, it must not be null.
     */
    List<ApprovedApplicationDto> getAvailableApplications(final CardIssuer cardIssuer, final List<Integer> aidsToFilterBy, final Function<Long, String> logoUrlMapper);
}
