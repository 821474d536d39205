/*
 * Builds the installed and available application lists for a card issuer from repository queries.
 * For each available application it sets the DTO's installation-allowed flag according to the
 * issuer's card type. EV1 cards compare each application's quota limit with the card's free
 * memory. EV2 cards use slot rules: dedicated-slot approvals are always allowed, while shared-slot
 * approvals depend on the issuer's shared-slot setting and on how many shared-slot applications
 * the card already holds. Any other card type throws UnsupportedCardException. The flags are set
 * on the returned DTOs in place.
 */
package com.ralvelor.appstore.store.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.repository.ApprovedApplicationRepository;
import com.ralvelor.appstore.store.model.exception.UnknownApprovedApplicationException;
import com.ralvelor.appstore.store.model.exception.UnsupportedApprovalTypeException;
import com.ralvelor.appstore.store.model.exception.UnsupportedCardException;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApprovedApplicationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApprovedApplicationService.class);

    private final ApprovedApplicationRepository approvedApplicationRepository;

    @Inject
    public ApprovedApplicationService(final ApprovedApplicationRepository approvedApplicationRepository) {
        this.approvedApplicationRepository = approvedApplicationRepository;
    }

    public List<ApprovedApplicationDto> getInstalledApplications(final CardIssuer cardIssuer,
                                                                 final List<Integer> installedApplicationIDsOnCard) {
        // get the installed list from installedApplicationIDsOnCard
        final List<ApprovedApplicationDto> installedApplicationsOnCard =
                approvedApplicationRepository.getApplications(cardIssuer, installedApplicationIDsOnCard);

        LOGGER.debug("installedApplicationsOnCard={}", installedApplicationsOnCard);

        return installedApplicationsOnCard;
    }

    public List<ApprovedApplicationDto> getAvailableApplications(final CardIssuer cardIssuer,
                                                                 final List<Integer> installedApplicationIDsOnCard,
                                                                 final int freeMemoryInBytes) {
        // The store logo URL builder is passed to the repository query as a function; the
        // card-type rule below then mutates the returned DTOs.
        final List<ApprovedApplicationDto> availableApplications =
                approvedApplicationRepository.getAvailableApplications(cardIssuer,
                        installedApplicationIDsOnCard,
                        LogoUrlBuilder::buildApplicationLogoUrlForStore);
        switch (cardIssuer.getCardType()) {
            case EV1:
                setInstallationAllowedForEV1Apps(cardIssuer, availableApplications, freeMemoryInBytes);
                break;
            case EV2:
                setInstallationAllowedForEV2Apps(cardIssuer, availableApplications, installedApplicationIDsOnCard);
                break;
            default:
                throw new UnsupportedCardException("Unsupported card type");
        }

        LOGGER.debug("availableApplications={}", availableApplications);

        return availableApplications;
    }

    /**
     * Makes one repository lookup per DTO and allows installation when quotaLimit <=
     * freeMemoryInBytes. For example, a quota of 2048 with 2048 bytes free is allowed, but with
     * 2047 bytes free it is not. An AID without an approval for the issuer throws
     * UnknownApprovedApplicationException.
     */
    private void setInstallationAllowedForEV1Apps(final CardIssuer cardIssuer,
                                                  final List<ApprovedApplicationDto> approvedApplications,
                                                  final int freeMemoryInBytes) {
        approvedApplications.forEach(dto -> {
            Application application = getApprovedApplicationByAid(cardIssuer, dto.getAid()).getApplication();
            dto.setInstallationAllowed(application.getQuotaLimit() <= freeMemoryInBytes);
        });
    }

    /**
     * Shared-slot availability is computed once for the whole list. For example, an issuer with 2
     * shared slots and one shared-slot app on the card gives 1 < 2, so installation is allowed;
     * with two such apps, 2 < 2 is false. The shared flag is tested first, so a DTO flagged for
     * both slot types gets the shared rule. A DTO flagged for neither throws and aborts the whole
     * list.
     */
    private void setInstallationAllowedForEV2Apps(final CardIssuer cardIssuer,
                                                  final List<ApprovedApplicationDto> availableApplications,
                                                  final List<Integer> installedApplicationIdsOnCard) {
        final boolean isSharedSlotInstallAllowed;
        if (cardIssuer.areSharedSlotsEnabled()) {
            final long numberOfSharedSlotApprovals = getNumberOfSharedSlotApprovals(cardIssuer, installedApplicationIdsOnCard);
            isSharedSlotInstallAllowed = numberOfSharedSlotApprovals < cardIssuer.getNumberOfSharedSlots();
        } else {
            isSharedSlotInstallAllowed = false;
        }
        availableApplications.forEach(dto -> {
            if (dto.isApprovedForSharedSlot()) {
                dto.setInstallationAllowed(isSharedSlotInstallAllowed);
            } else if (dto.isApprovedForDedicatedSlot()) {
                dto.setInstallationAllowed(true);
            } else {
                throw new UnsupportedApprovalTypeException(cardIssuer, dto.getAid());
            }
        });
    }

    /**
     * Makes one repository call per card AID. AIDs without an approval for this issuer are
     * skipped, and a duplicate AID in the list is counted once per occurrence.
     */
    private long getNumberOfSharedSlotApprovals(final CardIssuer cardIssuer,
                                                final List<Integer> installedApplicationIdsOnCard) {
        return installedApplicationIdsOnCard.stream()
                .map(aid -> approvedApplicationRepository.getByCardIssuerAndAid(cardIssuer, aid))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(ApprovedApplication::getApprovalType)
                .filter(approvalType -> approvalType.equals(ApprovalTypeEnum.FOR_SHARED_SLOT))
                .count();
    }

    private ApprovedApplication getApprovedApplicationByAid(final CardIssuer cardIssuer, final int aid) {
        final Optional<ApprovedApplication> approvedApplicationOptional = approvedApplicationRepository
                .getByCardIssuerAndAid(cardIssuer, aid);

        if (!approvedApplicationOptional.isPresent())
            throw new UnknownApprovedApplicationException(cardIssuer, aid);

        return approvedApplicationOptional.get();
    }
}
