/*
 * Queries application providers joined to each of their applications, yielding Object[] rows of
 * provider plus a boolean telling whether that application's data is complete. The two static
 * builders render the completeness test as HQL for any alias, and the other query classes reuse
 * them so all share one definition of complete data. The sort methods add ascending terms and bind
 * any parameters their expressions need.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;

import javax.persistence.EntityManager;

public class AppProviderWithAppDataCompleteFlagQuery extends AbstractDomainQuery<Object[]>
        implements DomainQuery<Object[]> {

    /**
     * With the inner join, a provider without applications yields no row, and one with three
     * applications yields three rows.
     */
    private static final String BASE_QUERY = "SELECT ap, "
            + createIsApplicationDataCompleteHqlExpression("a")
            + " FROM ApplicationProvider ap INNER JOIN FETCH ap.applications a";

    private AppProviderWithAppDataCompleteFlagQuery(EntityManager entityManager) {
        super(Object[].class, entityManager, "ap", BASE_QUERY);
    }

    public static AppProviderWithAppDataCompleteFlagQuery newInstance(EntityManager entityManager) {
        return new AppProviderWithAppDataCompleteFlagQuery(entityManager);
    }

    public AppProviderWithAppDataCompleteFlagQuery withId(long id) {
        addCondition("ap.id=:id", "id", id);
        return this;
    }

    public void addAscSortedByStatus() {
        String isDataCompleteHqlExpression = createIsApplicationDataCompleteHqlCondition("a");
        
        // Rank: confirmed with incomplete data 0; confirmed, complete and published 1; unconfirmed
        // 2; otherwise unpublished 3; the rest 4. Example: a confirmed provider with complete data
        // and unpublishedOn set skips the first three branches and gets 3.
        addAscOrderBy("(CASE WHEN ap.registrationStatus = :registrationStatusConfirmed AND NOT "
                + isDataCompleteHqlExpression + " THEN 0 "
                + "WHEN ap.registrationStatus = :registrationStatusConfirmed AND a.unpublishedOn IS null THEN 1 "
                + "WHEN ap.registrationStatus = :registrationStatusUnconfirmed THEN 2 "
                + "WHEN a.unpublishedOn IS NOT null THEN 3 "
                + "ELSE 4 END)");
        
        // Bound here because only this sort expression refers to them.
        addParameter("registrationStatusConfirmed", ApplicationProviderRegistrationStatusEnum.CONFIRMED);
        addParameter("registrationStatusUnconfirmed", ApplicationProviderRegistrationStatusEnum.UNCONFIRMED);
    }

    public void addAscSortedByApplicationField(String propertyName) {
        addAscOrderBy("a." + propertyName);
    }

    public static String createIsApplicationDataCompleteHqlExpression(String appAlias) {
        return "( CASE WHEN " + createIsApplicationDataCompleteHqlCondition(appAlias) + "          THEN True "
                + "          ELSE False " + "     END ) ";
    }

    /**
     * Text fields must be non-null and non-empty; preferredAid and logo need only be non-null.
     */
    public static String createIsApplicationDataCompleteHqlCondition(String appAlias) {
        return "(" + appAlias + ".appName IS NOT null AND " + appAlias + ".appName != ''" + " AND " + appAlias
                + ".description IS NOT null AND " + appAlias + ".description != ''" + " AND " + appAlias
                + ".appProviderDeleteEndpointUrl IS NOT null AND " + appAlias + ".appProviderDeleteEndpointUrl != ''"
                + " AND " + appAlias + ".appProviderPersoEndpointUrl IS NOT null AND " + appAlias
                + ".appProviderPersoEndpointUrl != ''" + " AND " + appAlias + ".preferredAid IS NOT null" + " AND "
                + appAlias + ".logo IS NOT null" + ")";
    }
}
