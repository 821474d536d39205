/*
 * Loads one application together with its data-complete flag, left-joined to the approvals of a
 * single card issuer so approval state can be used in filters. Rows are Object[] of application
 * and boolean flag, and getSingleApplicationResult copies the flag into the application's
 * transient property. The :cardIssuerId parameter sits in the join itself, so withCardIssuerId
 * must be called before running, whatever other filters are used.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.Application;

import java.util.Optional;

import javax.persistence.EntityManager;

public class ApplicationWithApprovedAppConditionQuery extends AbstractDomainQuery<Object[]>
        implements DomainQuery<Object[]> {

    /**
     * The LEFT JOIN keeps applications this issuer never approved; for those, every aa column is
     * null.
     */
    private static final String BASE_QUERY = "SELECT a, "
            + AppProviderWithAppDataCompleteFlagQuery.createIsApplicationDataCompleteHqlExpression("a") + " FROM Application a LEFT "
            + "JOIN a.approvedApplications aa ON aa.cardIssuer.id=:cardIssuerId";

    private ApplicationWithApprovedAppConditionQuery(EntityManager entityManager) {
        super(Object[].class, entityManager, "a", BASE_QUERY);

    }

    public static ApplicationWithApprovedAppConditionQuery newInstance(EntityManager entityManager) {
        return new ApplicationWithApprovedAppConditionQuery(entityManager);
    }

    public ApplicationWithApprovedAppConditionQuery withApplicationProviderIsNotNull() {
        this.addCondition("a.applicationProvider IS NOT NULL");
        return this;
    }

    public ApplicationWithApprovedAppConditionQuery withApplicationDataIsComplete() {
        this.addCondition(AppProviderWithAppDataCompleteFlagQuery
                .createIsApplicationDataCompleteHqlExpression("a") + " IS True");
        return this;
    }

    /**
     * An unpublished application stays only if this issuer has approved or revoked it; for
     * example, an unpublished app with no approval row for the issuer is dropped.
     */
    public ApplicationWithApprovedAppConditionQuery withUnpublishedOnIsNullIfNotApprovedOrRevoked() {
        this.addCondition("(a.unpublishedOn IS NULL OR aa.approvalOn IS NOT NULL or aa.revocationOn IS NOT NULL)");
        return this;
    }

    /**
     * Binds the parameter without adding a condition, because the join clause already uses it.
     */
    public ApplicationWithApprovedAppConditionQuery withCardIssuerId(long cardIssuerId) {
        this.addParameter("cardIssuerId", cardIssuerId);
        return this;
    }

    public ApplicationWithApprovedAppConditionQuery withApplicationId(long applicationId) {
        this.addCondition("a.id=:applicationId");
        this.addParameter("applicationId", applicationId);
        return this;
    }

    // returns data complete flag into transient Application property. Second column result is read as Boolean
    public Optional<Application> getSingleApplicationResult() {
        return resultToApplicationWithDataCompleteFlag(super.getSingleResult());
    }

    /**
     * An empty result stays empty; otherwise column 0 is the application and column 1 the flag,
     * unboxed to boolean.
     */
    private Optional<Application> resultToApplicationWithDataCompleteFlag(Optional<Object[]> resultOptional) {
        if (resultOptional.isPresent()) {
            Object[] result = resultOptional.get();
            Application application = getColumn(result, 0);

            boolean isAppDataComplete = getColumn(result, 1);

            application.setIsApplicationDataComplete(isAppDataComplete);
            return Optional.of(application);
        } else {
            return Optional.empty();
        }
    }

}
