/*
 * Reads and writes ApplicationProvider entities through the query factory. Some lookups return
 * entities directly. Two of them use a query whose rows are Object[] pairs of a provider and a
 * boolean application-data-complete flag, and resultWithAppDataCompleteFlagToAppProvider copies
 * that flag onto the provider's application, so callers read it from the entity. The remaining
 * methods cover lookup by id or username, listing and counting unconfirmed registrations as
 * id/name/email stubs, and card issuer approval info for one provider.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;
import com.ralvelor.appstore.entity.dto.ApplicationProviderStubDto;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;
import com.ralvelor.appstore.query.AppProviderWithAppDataCompleteFlagQuery;
import com.ralvelor.appstore.query.AppProviderWithCompleteAppDataQuery;
import com.ralvelor.appstore.query.ApplicationProviderQuery;
import com.ralvelor.appstore.query.CardIssuerWithHasApprovedApplicationFlagQuery;
import com.ralvelor.appstore.repository.ApplicationProviderRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Data access for {@link ApplicationProvider}.
 */
@Singleton
public class ApplicationProviderDao extends AbstractDao<ApplicationProvider> implements ApplicationProviderRepository {

    @Inject
    public ApplicationProviderDao(final DomainQueryFactory domainQueryFactory) {
        super(domainQueryFactory);
    }

    @Override
    public ApplicationProvider getByIdWithAppDataComplete(long id) throws EntityNotFoundInRepoException {
        AppProviderWithAppDataCompleteFlagQuery appProviderWithAppDataCompleteFlagQuery =
                domainQueryFactory.newAppProviderWithAppDataCompleteFlagQuery();
        // Sort keys are set even though a single row is expected. getSingleResultOrThrow raises
        // EntityNotFoundInRepoException carrying the id when nothing matches.
        appProviderWithAppDataCompleteFlagQuery.addAscSortedBy("name");
        appProviderWithAppDataCompleteFlagQuery.addAscSortedBy("email");
        Object[] result = appProviderWithAppDataCompleteFlagQuery.withId(id).getSingleResultOrThrow(
                () -> EntityNotFoundInRepoException.newInstance(ApplicationProvider.class, id));

        return resultWithAppDataCompleteFlagToAppProvider(result);
    }

    /**
     * Get all application providers with their app data complete flags.
     * The result may be empty if there are no application providers.
     *
     * @return list of application providers with app data complete flags
     */
    @Override
    public List<ApplicationProvider> getAll() {
        AppProviderWithAppDataCompleteFlagQuery appProviderWithAppDataCompleteFlagQuery =
                domainQueryFactory.newAppProviderWithAppDataCompleteFlagQuery();
        // Sort keys are added in this order: registration status, then the linked application's
        // appName, then the provider name.
        appProviderWithAppDataCompleteFlagQuery.addAscSortedByStatus();
        appProviderWithAppDataCompleteFlagQuery.addAscSortedByApplicationField("appName");
        appProviderWithAppDataCompleteFlagQuery.addAscSortedBy("name");

        // Each row holds the provider and its flag; with no providers the list is empty rather
        // than an error.
        List<Object[]> result = appProviderWithAppDataCompleteFlagQuery.getResultList();

        return result.stream().map(ApplicationProviderDao::resultWithAppDataCompleteFlagToAppProvider).collect(
                Collectors.toList());
    }

    /**
     * Get all application providers with complete application data.
     *
     * @return list of application providers with complete application data
     */
    @Override
    public List<ApplicationProvider> getAllWithCompleteAppData() {
        AppProviderWithCompleteAppDataQuery appProviderWithCompleteAppDataQuery =
                domainQueryFactory.newAppProviderWithCompleteAppDataQuery();

        // Returned as is: unlike getAll, no flag is copied onto the applications here.
        return appProviderWithCompleteAppDataQuery.getResultList();
    }

    @Override
    public ApplicationProvider getById(long id) throws EntityNotFoundInRepoException {
        ApplicationProviderQuery applicationProviderQuery = domainQueryFactory.newApplicationProviderQuery();
        applicationProviderQuery.withId(id);
        // Unlike getByUsername, a missing id becomes an exception instead of an empty Optional.
        return applicationProviderQuery.getSingleResultOrThrow(() -> EntityNotFoundInRepoException.newInstance(ApplicationProvider.class, id));
    }

    @Override
    public Optional<ApplicationProvider> getByUsername(final String username) {
        ApplicationProviderQuery applicationProviderQuery = domainQueryFactory.newApplicationProviderQuery();
        applicationProviderQuery.withUsername(username);
        return applicationProviderQuery.getSingleResult();
    }

    @Override
    public List<CardIssuerApprovedApplicationDto> getCardIssuersWithApprovalInfo(long id) {
        CardIssuerWithHasApprovedApplicationFlagQuery ciWithHasApprAppFlagQuery =
                domainQueryFactory.newCardIssuerWithHasApprovedApplicationFlagQuery();
        // The id is an application provider id. The result lists card issuers for that provider,
        // ordered by company and then by card name.
        ciWithHasApprAppFlagQuery.withAppProviderId(id);
        ciWithHasApprAppFlagQuery.addAscSortedBy("company");
        ciWithHasApprAppFlagQuery.addAscSortedBy("cardName");
        return ciWithHasApprAppFlagQuery.getResultList();
    }

    @Override
    public boolean existsWithUsername(final String username) {
        // Loads the whole provider only to test presence, so it uses exactly the same matching as
        // getByUsername.
        return getByUsername(username).isPresent();
    }

    @Override
    public List<ApplicationProviderStubDto> getUnconfirmedAppProviders() {
        ApplicationProviderQuery applicationProviderQuery = domainQueryFactory.newApplicationProviderQuery();
        applicationProviderQuery.withRegistrationStatus(ApplicationProviderRegistrationStatusEnum.UNCONFIRMED);
        applicationProviderQuery.addAscSortedBy("name");
        applicationProviderQuery.addAscSortedBy("email");
        // Each entity is reduced to id, name and email by createApplicationProviderDto, ordered by
        // name and then by email.
        return applicationProviderQuery.getResultList(this::createApplicationProviderDto);
    }

    @Override
    public int getNumberOfUnconfirmedAppProviders() {
        ApplicationProviderQuery applicationProviderQuery = domainQueryFactory.newApplicationProviderQuery();
        applicationProviderQuery.withRegistrationStatus(ApplicationProviderRegistrationStatusEnum.UNCONFIRMED);
        // Counts rows under the same UNCONFIRMED filter that getUnconfirmedAppProviders lists.
        return applicationProviderQuery.getResultSize();
    }

    private ApplicationProviderStubDto createApplicationProviderDto(final ApplicationProvider applicationProvider) {
        return ApplicationProviderStubDto.newInstance(applicationProvider.getId(), applicationProvider.getName(), applicationProvider.getEmail());
    }

    /**
     * Column 0 must be the provider and column 1 a Boolean: a null flag fails on unboxing, and a
     * provider without an application fails at getApplication(). For example, the row {provider,
     * true} yields that provider with its application marked data complete.
     */
    private static ApplicationProvider resultWithAppDataCompleteFlagToAppProvider(Object[] result) {
        ApplicationProvider appProvider = getColumn(result, 0);
        boolean isApplicationDataComplete = getColumn(result, 1);
        appProvider.getApplication().setIsApplicationDataComplete(isApplicationDataComplete);

        return appProvider;
    }

}
