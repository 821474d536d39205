/*
 * Selects approvals whose application has complete data, a filter added in the constructor so it
 * always applies. Callers narrow the result further by card issuer, by the application IDs on a
 * card, or by revoked and unpublished state, chaining calls on the same builder, and can sort
 * unpublished applications first.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;

import java.util.List;

import javax.persistence.EntityManager;

public class ApprovedAppWithAppDataCompleteConditionQuery extends AbstractDomainQuery<ApprovedApplication>
        implements DomainQuery<ApprovedApplication> {

    /**
     * The INNER JOIN to the application lets conditions and sorting refer to application fields
     * through alias "a".
     */
    private static final String BASE_QUERY = "SELECT aa FROM ApprovedApplication aa INNER JOIN aa.application a";

    private ApprovedAppWithAppDataCompleteConditionQuery(EntityManager entityManager) {
        super(ApprovedApplication.class, entityManager, "aa", BASE_QUERY);
        this.addCondition(
                AppProviderWithAppDataCompleteFlagQuery.createIsApplicationDataCompleteHqlExpression("a") + " IS TRUE");
    }

    public static ApprovedAppWithAppDataCompleteConditionQuery newInstance(EntityManager entityManager) {
        return new ApprovedAppWithAppDataCompleteConditionQuery(entityManager);
    }

    public ApprovedAppWithAppDataCompleteConditionQuery withCardIssuer(CardIssuer cardIssuer) {
        this.addCondition("aa.cardIssuer=:cardIssuer", "cardIssuer", cardIssuer);
        return this;
    }

    /**
     * Keeps only approvals whose aid is among the given IDs; withAidNotIn is its complement.
     */
    public ApprovedAppWithAppDataCompleteConditionQuery withAidIn(List<Integer> applicationIDsOnCard) {
        this.addCondition("aa.aid IN (:aidsOnCard)", "aidsOnCard", applicationIDsOnCard);
        return this;
    }

    public ApprovedAppWithAppDataCompleteConditionQuery withAidNotIn(List<Integer> applicationIDsOnCard) {
        this.addCondition("aa.aid NOT IN (:aidsOnCard)", "aidsOnCard", applicationIDsOnCard);
        return this;
    }

    public ApprovedAppWithAppDataCompleteConditionQuery withRevocationOnIsNull() {
        this.addCondition("aa.revocationOn IS NULL");
        return this;
    }

    public ApprovedAppWithAppDataCompleteConditionQuery withUnpublishedOnIsNull() {
        this.addCondition("a.unpublishedOn IS NULL");
        return this;
    }

    /**
     * Unpublished apps get 0 and published ones get 1, so ascending order lists unpublished
     * applications first.
     */
    public ApprovedAppWithAppDataCompleteConditionQuery addAscSortedByIsUnpublished() {
        this.addAscOrderBy("(CASE WHEN a.unpublishedOn IS NULL THEN 1 ELSE 0 END)");
        return this;
    }
}
