/*
 * Reports installation counts per card issuer and application as Object[] rows of issuer company,
 * application provider name, application name, installation count and card name, sorted by company
 * and then by provider name. Grouping and ordering are fixed in the constructor; the public
 * methods only add WHERE conditions, each with its own named parameter, and return the same
 * builder so filters can be chained.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.CardIssuer;

import javax.persistence.EntityManager;

public class ApplicationInstallationQuery extends AbstractDomainQuery<Object[]> implements DomainQuery<Object[]> {
        
    private final static String BASE_QUERY_FOR_RESULTS_CARD_ISSUER_GROUPS = "SELECT ci.company, a.appProviderName, a.appName, COUNT(ai.id), ci.cardName "
            + "FROM ApplicationInstallation ai JOIN ai.cardIssuer ci JOIN ai.application a";

    private ApplicationInstallationQuery(EntityManager entityManager) {
        super(Object[].class, entityManager, "ai", BASE_QUERY_FOR_RESULTS_CARD_ISSUER_GROUPS);
        
        //group by ai.cardIssuer, ai.application
        this.addGroupBy("ci, a");
        this.addAscOrderBy("ci.company");
        this.addAscOrderBy("a.appProviderName");
    }

    public static ApplicationInstallationQuery newInstance(EntityManager entityManager) {
        return new ApplicationInstallationQuery(entityManager);
    }
    
    /**
     * Half-open range: with from 1000 and to 2000, an installation at 1000 is counted and one at
     * 2000 is not, so back-to-back ranges never count an installation twice.
     */
    public ApplicationInstallationQuery installedWithin(long fromTimestampInclusive, long toTimestampExclusive) {
        this.addCondition("ai.installedOn >= :fromTimestamp",  "fromTimestamp", fromTimestampInclusive);
        this.addCondition("ai.installedOn < :toTimestamp", "toTimestamp", toTimestampExclusive);
        return this;
    }
    
    public ApplicationInstallationQuery forCardIssuer(CardIssuer cardIssuer) {
        this.addCondition("ai.cardIssuer=:cardIssuer", "cardIssuer", cardIssuer);
        return this;
    }

    /**
     * Matches by id instead of by entity, so a caller holding only the issuer id needs no loaded
     * CardIssuer.
     */
    public ApplicationInstallationQuery forCardIssuerWithId(long cardIssuerId) {
        this.addCondition("ai.cardIssuer.id=:cardIssuerId", "cardIssuerId", cardIssuerId);
        return this;
    }

    public ApplicationInstallationQuery forApplicationProvider(ApplicationProvider applicationProvider) {
        this.addCondition("ai.application.applicationProvider=:applicationProvider", "applicationProvider", applicationProvider);
        return this;
    }

    public ApplicationInstallationQuery forApplicationProviderWithId(long applicationProviderId) {
        this.addCondition("ai.application.applicationProvider.id=:applicationProviderId", "applicationProviderId", applicationProviderId);
        return this;
    }
}
