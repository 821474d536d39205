/*
 * Hands out query objects for the domain's persistence layer, each built around a JPA
 * EntityManager. Guice makes one shared instance from an injected Provider<EntityManager>. Every
 * newXxxQuery method calls that provider at the moment it runs and passes the result to the query
 * type's static newInstance, so the factory holds no EntityManager between calls. The DAOs in this
 * package take the factory in their constructors and build queries from it per repository call.
 * They also read the same provider through getEntityManagerProvider for their own persist, remove
 * and merge calls.
 */
package com.ralvelor.appstore;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.ralvelor.appstore.query.AdministratorQuery;
import com.ralvelor.appstore.query.AppProviderWithAppDataCompleteFlagQuery;
import com.ralvelor.appstore.query.AppProviderWithCompleteAppDataQuery;
import com.ralvelor.appstore.query.ApplicationInstallationQuery;
import com.ralvelor.appstore.query.ApplicationProviderQuery;
import com.ralvelor.appstore.query.ApplicationWithApprovedAppConditionQuery;
import com.ralvelor.appstore.query.ApplicationWithApprovedAppSummaryQuery;
import com.ralvelor.appstore.query.ApplicationWithDataCompleteFlagQuery;
import com.ralvelor.appstore.query.ApprovedAppWithAppDataCompleteConditionQuery;
import com.ralvelor.appstore.query.ApprovedApplicationQuery;
import com.ralvelor.appstore.query.CardIssuerQuery;
import com.ralvelor.appstore.query.CardIssuerWithCompleteDataQuery;
import com.ralvelor.appstore.query.CardIssuerWithDataCompleteFlagsQuery;
import com.ralvelor.appstore.query.CardIssuerWithHasApprovedApplicationFlagQuery;
import com.ralvelor.appstore.query.KeyReferenceQuery;
import com.ralvelor.appstore.query.ReportLogQuery;

import javax.persistence.EntityManager;

@Singleton
public class DomainQueryFactory {

    /**
     * Kept as a provider rather than an EntityManager because this object is a singleton:
     * resolving it per query lets each query use whatever manager the provider supplies at that
     * time, not one fixed when the factory was built.
     */
    private final Provider<EntityManager> entityManagerProvider;

    /**
     * Package-private, so code outside this package gets an instance from the injector or from
     * newInstance.
     */
    @Inject
    DomainQueryFactory(Provider<EntityManager> entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    /**
     * Builds a factory without the injector; it behaves like the injected one, since the given
     * provider is its only state.
     */
    public static DomainQueryFactory newInstance(Provider<EntityManager> entityManagerProvider) {
        return new DomainQueryFactory(entityManagerProvider);
    }

    /**
     * Lets AbstractDao use the very provider the queries use, so entity writes and queries draw
     * their EntityManagers from the same source.
     */
    public Provider<EntityManager> getEntityManagerProvider() {
        return entityManagerProvider;
    }

    /**
     * Every factory method has this shape: provider.get() runs on each call, so two queries made
     * one after another each resolve their manager separately. A new query type needs one more
     * method like this.
     */
    public AdministratorQuery newAdministratorQuery() {
        return AdministratorQuery.newInstance(entityManagerProvider.get());
    }

    public ApplicationWithDataCompleteFlagQuery newApplicationWithDataCompleteFlagQuery() {
        return ApplicationWithDataCompleteFlagQuery.newInstance(entityManagerProvider.get());
    }

    public ApplicationInstallationQuery newApplicationInstallationQuery() {
        return ApplicationInstallationQuery.newInstance(entityManagerProvider.get());
    }

    public AppProviderWithAppDataCompleteFlagQuery newAppProviderWithAppDataCompleteFlagQuery() {
        return AppProviderWithAppDataCompleteFlagQuery.newInstance(entityManagerProvider.get());
    }

    public ApplicationProviderQuery newApplicationProviderQuery() {
        return ApplicationProviderQuery.newInstance(entityManagerProvider.get());
    }

    public AppProviderWithCompleteAppDataQuery newAppProviderWithCompleteAppDataQuery() {
        return AppProviderWithCompleteAppDataQuery.newInstance(entityManagerProvider.get());
    }

    public ApprovedApplicationQuery newApprovedApplicationQuery() {
        return ApprovedApplicationQuery.newInstance(entityManagerProvider.get());
    }

    public ApprovedAppWithAppDataCompleteConditionQuery newApprovedAppWithAppDataCompleteConditionQuery() {
        return ApprovedAppWithAppDataCompleteConditionQuery.newInstance(entityManagerProvider.get());
    }

    public CardIssuerWithDataCompleteFlagsQuery newCardIssuerWithDataCompleteFlagsQuery() {
        return CardIssuerWithDataCompleteFlagsQuery.newInstance(entityManagerProvider.get());
    }

    public ApplicationWithApprovedAppSummaryQuery newApplicationWithApprovedAppSummaryQuery() {
        return ApplicationWithApprovedAppSummaryQuery.newInstance(entityManagerProvider.get());
    }

    public ApplicationWithApprovedAppConditionQuery newApplicationWithApprovedAppConditionQuery() {
        return ApplicationWithApprovedAppConditionQuery.newInstance(entityManagerProvider.get());
    }

    public CardIssuerWithHasApprovedApplicationFlagQuery newCardIssuerWithHasApprovedApplicationFlagQuery() {
        return CardIssuerWithHasApprovedApplicationFlagQuery.newInstance(entityManagerProvider.get());
    }

    public CardIssuerWithCompleteDataQuery newCardIssuerWithCompleteDataQuery() {
        return CardIssuerWithCompleteDataQuery.newInstance(entityManagerProvider.get());
    }

    public ReportLogQuery newReportLogQuery() {
        return ReportLogQuery.newInstance(entityManagerProvider.get());
    }

    public CardIssuerQuery newCardIssuerQuery() {
        return CardIssuerQuery.newInstance(entityManagerProvider.get());
    }

    public KeyReferenceQuery newKeyReferenceQuery() {
        return KeyReferenceQuery.newInstance(entityManagerProvider.get());
    }

}
