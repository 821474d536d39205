/*
 * Builds the application list seen by one card issuer: every application, left-joined to that
 * issuer's approval, mapped into ApplicationDto with an approval state, logo URL, quota and
 * installation count. Rows come back as Object[] and rowToApplicationDtoMapper reads them by
 * column position, so the SELECT order and the mapper must change together. withCardIssuer binds
 * the issuer id and records the issuer, and getResultList refuses to run until it has been called.
 * The filter and sort methods add conditions and ascending sort terms and return the same builder.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ApplicationApprovalStateEnum;
import com.ralvelor.appstore.entity.dto.ApplicationDto;

import java.util.List;

import javax.persistence.EntityManager;

public class ApplicationWithApprovedAppSummaryQuery extends AbstractDomainQuery<ApplicationDto>
        implements DomainQuery<ApplicationDto> {

    /**
     * Installations are counted only for this issuer and only when the issuer has an approval
     * date; otherwise the column is null, not zero.
     */
    private final static String SUB_QUERY_INSTALLATION_COUNT = "CASE WHEN aa.approvalOn IS NOT NULL "
            + "THEN CAST((SELECT COUNT(ai) FROM ApplicationInstallation AS ai "
            + "WHERE ai.application=a AND ai.cardIssuer.id=:cardIssuerId) AS long) ELSE NULL END";

    /**
     * Column positions 0 to 9 here are the indexes the mapper reads.
     */
    private final static String BASE_QUERY = String.format(
            "SELECT a.id, a.appProviderName, a.appName, a.description, aa.approvalOn, "
                    + "aa.revocationOn, a.unpublishedOn, a.quotaLimit, aa.approvalType, (%s) as numberOfInstallations "
                    + "FROM Application a LEFT JOIN a.approvedApplications aa ON aa.cardIssuer.id=:cardIssuerId",
            SUB_QUERY_INSTALLATION_COUNT);

    /**
     * Set by withCardIssuer and checked in getResultList as proof that :cardIssuerId is bound.
     */
    private CardIssuer cardIssuer;

    private ApplicationWithApprovedAppSummaryQuery(EntityManager entityManager) {
        super(ApplicationDto.class, entityManager, "aa", BASE_QUERY);
    }

    public static ApplicationWithApprovedAppSummaryQuery newInstance(EntityManager entityManager) {
        return new ApplicationWithApprovedAppSummaryQuery(entityManager);
    }

    public ApplicationWithApprovedAppSummaryQuery withCardIssuer(CardIssuer cardIssuer) {
        this.addParameter("cardIssuerId", cardIssuer.getId());
        this.cardIssuer = cardIssuer;
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery withApplicationProviderIsNotNull() {
        this.addCondition("a.applicationProvider IS NOT NULL");
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery withApplicationDataIsComplete() {
        this.addCondition(AppProviderWithAppDataCompleteFlagQuery
                .createIsApplicationDataCompleteHqlExpression("a") + " IS True");
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery withUnpublishedOnIsNullIfNotApprovedOrRevoked() {
        this.addCondition("(a.unpublishedOn IS NULL OR aa.approvalOn IS NOT NULL or aa.revocationOn IS NOT NULL)");
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery addAscSortedByApprovalStatus() {
        // Rank: approved 0, unpublished 1, never approved 2, revoked 3. Unpublished is tested
        // first, so an approved but unpublished app ranks 1, and a revoked one ranks 3 even though
        // it also has an approval date.
        this.addAscOrderBy(
                "(CASE" + "   WHEN a.unpublishedOn IS NOT NULL THEN 1" + "   WHEN aa.revocationOn IS NOT NULL THEN 3"
                        + "   WHEN aa.approvalOn IS NOT NULL THEN 0" + "   ELSE 2" + " END)");
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery addAscSortedByAppName() {
        this.addAscOrderBy("a.appName");
        return this;
    }

    public ApplicationWithApprovedAppSummaryQuery addAscSortedByAppProviderName() {
        this.addAscOrderBy("a.appProviderName");
        return this;
    }

    @Override
    public List<ApplicationDto> getResultList() {
        if (cardIssuer == null) {
            throw new IllegalStateException("cardIssuer is not set, call withCardIssuer() method");
        }

        // Runs the query as Object[] rows and converts each one through the mapper instead of
        // selecting ApplicationDto directly.
        return super.getResultList(Object[].class, this::rowToApplicationDtoMapper);
    }
    
    private ApplicationDto rowToApplicationDtoMapper(Object[] row) {
        Long applicationId = getColumn(row, 0);
        String company = getColumn(row, 1);
        String applicationName = getColumn(row, 2);
        String shortDescription = getColumn(row, 3);
        Long approvalDate = getColumn(row, 4);
        Long revocationDate = getColumn(row, 5);
        Long unpublishedDate = getColumn(row, 6);

        // A null date means the event has not happened, so the presence of a date alone sets each
        // flag.
        boolean isApproved = (null != approvalDate);
        boolean isRevoked = (null != revocationDate);
        boolean isUnpublished = (null != unpublishedDate);
        ApplicationApprovalStateEnum state = generateApplicationApprovalState(isApproved, isRevoked, isUnpublished);

        String logoUrl = LogoUrlBuilder.buildApplicationLogoUrl(applicationId);

        int quotaLimit = getColumn(row, 7);
        ApprovalTypeEnum approvalType = getColumn(row, 8);
        Long numberOfInstallations = getColumn(row, 9);

        return ApplicationDto.builder().id(applicationId).applicationName(applicationName).company(company)
                .imageUrl(logoUrl).shortDescription(shortDescription).state(state).applicationQuotaLimit(quotaLimit)
                .approvalType(approvalType).numberOfInstallations(numberOfInstallations).build();
    }

    /**
     * Unpublished overrides everything; otherwise a revocation counts only together with an
     * approval. Example: revoked without approved gives UNKNOWN, approved and revoked gives
     * REVOKED, and neither gives NOT_APPROVED.
     */
    private ApplicationApprovalStateEnum generateApplicationApprovalState(boolean isApproved, boolean isRevoked,
            boolean isUnpublished) {
        ApplicationApprovalStateEnum state;

        if (isUnpublished) {
            state = ApplicationApprovalStateEnum.UNPUBLISHED;
        } else if (isApproved) {
            state = isRevoked ? ApplicationApprovalStateEnum.REVOKED : ApplicationApprovalStateEnum.APPROVED;
        } else {
            state = isRevoked ? ApplicationApprovalStateEnum.UNKNOWN : ApplicationApprovalStateEnum.NOT_APPROVED;
        }
        return state;
    }
}
