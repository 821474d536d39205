/*
 * Selects application providers having at least one application whose data is complete, fetching
 * the joined applications in the same query. The completeness filter is added in the constructor,
 * so every instance applies it before any further conditions.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ApplicationProvider;

import javax.persistence.EntityManager;

public class AppProviderWithCompleteAppDataQuery extends AbstractDomainQuery<ApplicationProvider> implements DomainQuery<ApplicationProvider> {
    private final static String BASE_QUERY = "SELECT ap FROM ApplicationProvider ap INNER JOIN FETCH ap.applications a ";

    private AppProviderWithCompleteAppDataQuery(EntityManager entityManager) {
        super(ApplicationProvider.class, entityManager, "ap", BASE_QUERY);
        addCondition(AppProviderWithAppDataCompleteFlagQuery.createIsApplicationDataCompleteHqlCondition("a"));
    }

    public static AppProviderWithCompleteAppDataQuery newInstance(EntityManager entityManager) {
        return new AppProviderWithCompleteAppDataQuery(entityManager);
    }  
}
