/*
 * Persists card issuers with username lookup, id lookups that throw when absent, access to an
 * issuer's applications, lookup by NDEF URL token, and queries for issuers awaiting confirmation.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ApplicationDto;
import com.ralvelor.appstore.entity.dto.CardIssuerDto;

import java.util.List;
import java.util.Optional;

public interface CardIssuerRepository extends Repository<CardIssuer>, UsernameRepository<CardIssuer> {
    CardIssuer getByIdWithAppDataComplete(final long id) throws EntityNotFoundInRepoException;

    CardIssuer getById(final long id) throws EntityNotFoundInRepoException;

    List<ApplicationDto> getApplications(final CardIssuer cardIssuer);

    /**
     * Takes both ids rather than entities and returns an empty Optional instead of throwing when
     * nothing matches.
     */
    Optional<Application> getApplication(final long cardIssuerId, final long applicationId);

    Optional<CardIssuer> getByNdefUrlToken(final String token);

    /**
     * Answers only whether an issuer with the token exists, without returning the issuer as
     * getByNdefUrlToken does.
     */
    boolean existsWithNdefUrlToken(final String token);

    List<CardIssuer> getAll();

    List<CardIssuer> getAllWithCompleteData();

    List<CardIssuerDto> getUnconfirmedCardIssuers();

    int getNumberOfUnconfirmedCardIssuers();
}
