/*
 * Combines generic add, remove and merge persistence with username lookup for application
 * providers. It adds id lookups, approval information per card issuer, and queries over providers
 * still awaiting confirmation.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.dto.ApplicationProviderStubDto;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;

import java.util.List;

public interface ApplicationProviderRepository extends Repository<ApplicationProvider>, UsernameRepository<ApplicationProvider> {
    /**
     * Both id lookups report a missing id by throwing EntityNotFoundInRepoException instead of
     * returning an empty value.
     */
    ApplicationProvider getByIdWithAppDataComplete(final long id) throws EntityNotFoundInRepoException;

    ApplicationProvider getById(final long id) throws EntityNotFoundInRepoException;

    List<CardIssuerApprovedApplicationDto> getCardIssuersWithApprovalInfo(
            final long applicationProviderId);

    List<ApplicationProviderStubDto> getUnconfirmedAppProviders();

    /**
     * Returns only a count, while getUnconfirmedAppProviders returns the same providers as stub
     * DTOs.
     */
    int getNumberOfUnconfirmedAppProviders();

    List<ApplicationProvider> getAll();

    List<ApplicationProvider> getAllWithCompleteAppData();
}
