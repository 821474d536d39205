/*
 * Fetches one application by id together with a computed data-complete flag, using the shared
 * completeness expression from AppProviderWithAppDataCompleteFlagQuery. Rows are Object[] of
 * application and Boolean flag; getSingleApplicationResult unpacks a present row, stores the flag
 * in the application's transient property and returns it, or returns empty when nothing matched.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.Application;

import java.util.Optional;

import javax.persistence.EntityManager;

public class ApplicationWithDataCompleteFlagQuery extends AbstractDomainQuery<Object[]>
        implements DomainQuery<Object[]> {

    private static final String BASE_QUERY = "SELECT a, "
            + AppProviderWithAppDataCompleteFlagQuery.createIsApplicationDataCompleteHqlExpression("a") + " FROM Application a";

    private ApplicationWithDataCompleteFlagQuery(EntityManager entityManager) {
        super(Object[].class, entityManager, "a", BASE_QUERY);
    }

    public static ApplicationWithDataCompleteFlagQuery newInstance(EntityManager entityManager) {
        return new ApplicationWithDataCompleteFlagQuery(entityManager);
    }

    public ApplicationWithDataCompleteFlagQuery withApplicationId(long applicationId) {
        this.addCondition("a.id=:applicationId", "applicationId", applicationId);
        return this;
    }

    // returns data complete flag into transient Application property. Second column result is read as Boolean
    public Optional<Application> getSingleApplicationResult() {
        return resultToApplicationWithDataCompleteFlag(super.getSingleResult());
    }

    /**
     * The early return means the columns are read only when a row exists; column 1 is unboxed to
     * boolean.
     */
    private Optional<Application> resultToApplicationWithDataCompleteFlag(Optional<Object[]> resultOptional) {
        if (!resultOptional.isPresent()) {
            return Optional.empty();
        }
        
        Object[] result = resultOptional.get();
        Application application = getColumn(result, 0);

        boolean isAppDataComplete = getColumn(result, 1);

        application.setIsApplicationDataComplete(isAppDataComplete);
        return Optional.of(application);
    }
}
