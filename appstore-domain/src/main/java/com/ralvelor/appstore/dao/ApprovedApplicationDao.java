/*
 * Serves approved applications, the links between a card issuer and an application. They are
 * looked up by that pair, by the issuer plus an aid, or by the approved application's id.
 * getApplications and getAvailableApplications both build their results through
 * createApprovedApplicationDtoForApprovedApplication. The first covers approvals whose aids are in
 * the card's list; the second covers those whose aids are not in it and whose unpublishedOn and
 * revocationOn are null. Both use the query variant named for the data-complete condition, and the
 * mapping marks every mapped application as data complete.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.query.ApprovedAppWithAppDataCompleteConditionQuery;
import com.ralvelor.appstore.query.ApprovedApplicationQuery;
import com.ralvelor.appstore.repository.ApprovedApplicationRepository;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

@Singleton
public class ApprovedApplicationDao extends AbstractDao<ApprovedApplication> implements ApprovedApplicationRepository {

    @Inject
    public ApprovedApplicationDao(DomainQueryFactory domainQueryFactory) {
        super(domainQueryFactory);
    }

    @Override
    public ApprovedApplication getById(long id) throws EntityNotFoundInRepoException {
        ApprovedApplicationQuery approvedApplicationQuery = domainQueryFactory.newApprovedApplicationQuery();
        // findByIdOrThrow does the lookup and raises the not-found error in one call, unlike the
        // Optional-returning lookups below.
        return approvedApplicationQuery.findByIdOrThrow(id);
    }

    @Override
    public Optional<ApprovedApplication> getByCardIssuerAndApplication(CardIssuer cardIssuer, Application application) {
        ApprovedApplicationQuery approvedApplicationQuery = domainQueryFactory.newApprovedApplicationQuery();
        // Both filters apply together, so the Optional holds the approval for this exact issuer
        // and application pair, or is empty when there is none.
        approvedApplicationQuery.withCardIssuer(cardIssuer);
        approvedApplicationQuery.withApplication(application);
        return approvedApplicationQuery.getSingleResult();
    }
    
    @Override
    public Optional<ApprovedApplication> getByCardIssuerAndAid(CardIssuer cardIssuer, int aid) {
        ApprovedApplicationQuery approvedApplicationQuery = domainQueryFactory.newApprovedApplicationQuery();
        approvedApplicationQuery.withCardIssuer(cardIssuer);
        approvedApplicationQuery.withAid(aid);
        return approvedApplicationQuery.getSingleResult();
    }
    
    @Override
    public Optional<ApprovedApplication> getByCardIssuerAndApprovedAppId(CardIssuer cardIssuer, long approvedAppId) {
        ApprovedApplicationQuery approvedApplicationQuery = domainQueryFactory.newApprovedApplicationQuery();
        
        approvedApplicationQuery.withCardIssuer(cardIssuer);
        approvedApplicationQuery.withApprovedAppId(approvedAppId);
        
        Optional<ApprovedApplication> result = approvedApplicationQuery.getSingleResult();
        // Any match is marked data complete before it is returned; a miss stays Optional.empty().
        if (result.isPresent()) {
            ApprovedApplication approvedApplication = result.get();
            approvedApplication.getApplication().setIsApplicationDataComplete(true);
            return Optional.of(approvedApplication);
        }
        
        return Optional.empty();
    }
    
    @Override
    public List<ApprovedApplicationDto> getApplications(CardIssuer cardIssuer, List<Integer> applicationIDsOnCard) {
        
        // An empty aid list returns at once without running a query, since an IN filter over no
        // aids can match nothing.
        if (applicationIDsOnCard.isEmpty()) {
            return Collections.emptyList();
        }
        
        ApprovedAppWithAppDataCompleteConditionQuery apprAppWithAppDataCompleteCond = domainQueryFactory.newApprovedAppWithAppDataCompleteConditionQuery();
        
        apprAppWithAppDataCompleteCond.withCardIssuer(cardIssuer);
        apprAppWithAppDataCompleteCond.withAidIn(applicationIDsOnCard);
        // Sorted by the unpublished flag first, then application name, then provider name. Logos
        // here always come from LogoUrlBuilder's store builder, not from a caller-supplied mapper.
        apprAppWithAppDataCompleteCond.addAscSortedByIsUnpublished();
        apprAppWithAppDataCompleteCond.addAscSortedBy("application.appName");
        apprAppWithAppDataCompleteCond.addAscSortedBy("application.appProviderName");
        
        return apprAppWithAppDataCompleteCond.getResultList(row -> 
                                                    createApprovedApplicationDtoForApprovedApplication(row, LogoUrlBuilder::buildApplicationLogoUrlForStore));
    }

    @Override
    public List<ApprovedApplicationDto> getAvailableApplications(final CardIssuer cardIssuer,
            final List<Integer> applicationIDsOnCard,
            final Function<Long, String> logoUrlMapper) {

        ApprovedAppWithAppDataCompleteConditionQuery apprAppWithAppDataCompleteCond = domainQueryFactory.newApprovedAppWithAppDataCompleteConditionQuery();

        apprAppWithAppDataCompleteCond.withCardIssuer(cardIssuer);
        apprAppWithAppDataCompleteCond.withUnpublishedOnIsNull();
        
        // Here an empty list means nothing is on the card, so the NOT IN filter is skipped and no
        // aid is excluded.
        if (!applicationIDsOnCard.isEmpty()) {
            apprAppWithAppDataCompleteCond.withAidNotIn(applicationIDsOnCard);
        }
        
        // With the unpublishedOn check above, only rows whose unpublishedOn and revocationOn are
        // both null remain.
        apprAppWithAppDataCompleteCond.withRevocationOnIsNull();
        apprAppWithAppDataCompleteCond.addAscSortedBy("application.appName");
        apprAppWithAppDataCompleteCond.addAscSortedBy("application.appProviderName");



        return apprAppWithAppDataCompleteCond.getResultList(aa -> 
                                                    createApprovedApplicationDtoForApprovedApplication(aa, logoUrlMapper));
    }

    /**
     * The mapper receives the application id, and its result becomes logoUrl; the application
     * entity is also marked data complete as a side effect.
     */
    private ApprovedApplicationDto createApprovedApplicationDtoForApprovedApplication(final ApprovedApplication aa,
            final Function<Long, String> logoUrlMapper) {
        Application application = aa.getApplication();
        String logoUrl = logoUrlMapper.apply(application.getId());
        ApprovalTypeEnum approvalType = aa.getApprovalType();
        
        application.setIsApplicationDataComplete(true);
        
        // isUnpublished compares the status with UNPUBLISHED, so a null status throws. The two
        // slot flags never both hold: FOR_SHARED_SLOT gives shared true and dedicated false, and
        // any other or null approval type leaves both false.
        return ApprovedApplicationDto.builder()
                .id(aa.getId())
                .aid(aa.getAid())
                .appName(application.getAppName())
                .description(application.getDescription())
                .logoUrl(logoUrl)
                .appProviderName(application.getAppProviderName())
                .appProviderPersoEndpointUrl(application.getAppProviderPersoEndpointUrl())
                .appProviderDeleteEndpointUrl(application.getAppProviderDeleteEndpointUrl())
                .androidAppPackageName(application.getAndroidAppPackageName())
                .isUnpublished(application.getStatus().equals(ApplicationStatusEnum.UNPUBLISHED))
                .isApprovedForSharedSlot(approvalType == ApprovalTypeEnum.FOR_SHARED_SLOT)
                .isApprovedForDedicatedSlot(approvalType == ApprovalTypeEnum.FOR_DEDICATED_SLOT)
                .build();
    }

}
