package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.commons.guice.sysprop.SysProp;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyKeyEnum;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.entity.DedicatedSlot;
import com.ralvelor.appstore.entity.dto.ApprovalOptions;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.rest.exception.ConflictException;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;
import com.ralvelor.appstore.repository.ApplicationRepository;
import com.ralvelor.appstore.repository.ApprovedApplicationRepository;
import com.ralvelor.appstore.repository.CardIssuerRepository;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Approves applications for card issuers on an EV1 card, a shared slot, or a new or reused
 * dedicated slot, then emails the application provider.
 */
@Singleton
public class ApplicationService {
	private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationService.class);

	private static final String NOTIFICATION_EMAIL_SUBJECT = "Your application has been approved";
	/**
	 * The placeholders are filled in this order: app name, card issuer company, approval time.
	 */
	private static final String NOTIFICATION_EMAIL_MESSAGE_PATTERN = "Your application \"%s\" was approved by \"%s\" on %s and is now available for installation.";
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	
	private final ApplicationRepository applicationRepository;
	private final ApprovedApplicationRepository approvedApplicationRepository;
	private final CardIssuerRepository cardIssuerRepository;
	private final CardIssuerService cardIssuerService;
	private final DedicatedSlotRepository dedicatedSlotRepository;
	private final EmailNotifier emailNotifier;
	private final Clock clock;
	/**
	 * Only quota limits contained in this list can be chosen for a dedicated slot, whether the
	 * slot is new or reused.
	 */
	private final List<Integer> damSlotQuotaLimits;

	@Inject
	public ApplicationService(ApplicationRepository applicationRepository, ApprovedApplicationRepository approvedApplicationRepository,
			CardIssuerRepository cardIssuerRepository, CardIssuerService cardIssuerService,
			DedicatedSlotRepository dedicatedSlotRepository, EmailNotifier emailNotifier,
			Clock clock, @SysProp(SystemPropertyKeyEnum.DAM_SLOT_QUOTA_LIMITS) List<Integer> damSlotQuotaLimits) {
		this.applicationRepository = applicationRepository;
		this.approvedApplicationRepository = approvedApplicationRepository;
		this.cardIssuerRepository = cardIssuerRepository;
		this.cardIssuerService = cardIssuerService;
		this.dedicatedSlotRepository = dedicatedSlotRepository;
		this.emailNotifier = emailNotifier;
		this.clock = clock;
		this.damSlotQuotaLimits = damSlotQuotaLimits;
	}

	public Application getById(long applicationId) throws EntityNotFoundInRepoException {
		return applicationRepository.getById(applicationId);
	}

	/**
	 * Marks the given application as approved for the given card issuer, using
	 * the chosen approval option (EV1 card, shared slot or dedicated slot). Does
	 * nothing if the application is already approved for the card issuer. After
	 * the approval the application provider is notified by email.
	 * 
	 * @param cardIssuerId
	 * @param applicationId
	 * @param chosenApprovalOption
	 * @throws EntityNotFoundInRepoException
	 */
	public void markApplicationAsApproved(long cardIssuerId, long applicationId,
			ChosenApprovalOptionDto chosenApprovalOption) throws EntityNotFoundInRepoException {
		CardIssuer cardIssuer = cardIssuerRepository.getByIdWithAppDataComplete(cardIssuerId);
		Application application = applicationRepository.getById(applicationId);
		// An application already approved for this card issuer returns here silently: no new
		// record and no second email. This check must run before
		// ensureApplicationIsNotYetApproved, because the app's own AID would otherwise be reported
		// as AID_ALREADY_IN_USE.
		if (existsApprovedApplicationFor(cardIssuer, application)) {
			return;
		}
		ensureApplicationIsPublished(application);
		// The AID checked here is the preferred AID, the same value stored on the approval record,
		// so one card issuer never holds two approvals with the same AID.
		ensureApplicationIsNotYetApproved(cardIssuer, application);
		// NOTE: sanity checks why the card issuer is allowed/not allowed to approve
		// this app will be done in the following (sub-)methods because they are
		// approval type specific

		if (chosenApprovalOption.doApprovalForEv1Card()) {
			handleApprovalForEv1Card(cardIssuer, application);
		} else if (chosenApprovalOption.useSharedSlot()) {
			handleApprovalForSharedSlot(cardIssuer, application);
		} else if (chosenApprovalOption.useDedicatedSlot()) {
			handleApprovalForDedicatedSlot(cardIssuer, application, chosenApprovalOption.getDedicatedSlot());
		} else {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
	}

	private void handleApprovalForEv1Card(CardIssuer cardIssuer, Application application) {
		// the approval for an EV1 card is only allowed if the card issuer's
		// card type is EV1
		if (cardIssuer.getCardType() != CardTypeEnum.EV1) {
			// An EV1 approval is refused with 403 for any card issuer whose card type is not EV1.
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
		createApprovedApplicationAndNotifyAppProvider(cardIssuer, application, ApprovalTypeEnum.FOR_EV1_CARD);
	}

	/**
	 * Handles the approval for shared slot. Throws a ForbiddenException (-> error
	 * 403) if the card issuer type does not allow using a shared slot.
	 * 
	 * @param cardIssuer
	 * @param application
	 *            the application for which the given card issuer wants to
	 *            receive an approval
	 */
	private void handleApprovalForSharedSlot(CardIssuer cardIssuer, Application application) {
		int quotaLimit = application.getQuotaLimit();
		// Whether a shared slot is allowed is decided by the card issuer, based on the
		// application's quota limit.
		boolean isSharedSlotAllowed = cardIssuer.isSharedSlotAllowed(quotaLimit);
		LOGGER.debug("quotaLimit={}, isSharedSlotAllowed={}", quotaLimit, isSharedSlotAllowed);
		if (!isSharedSlotAllowed) {
			// in other words: the card issuer is not allowed to use a shared slot for the
			// given application
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
		createApprovedApplicationAndNotifyAppProvider(cardIssuer, application, ApprovalTypeEnum.FOR_SHARED_SLOT);
		// The flag is set only after the approval record has been added and the email call has
		// returned. If either of those throws, the card issuer is not marked.
		cardIssuer.markAsHasSharedSlotApproval();
	}

	/**
	 * Handles the approval for a dedicated slot. Throws a ForbiddenException (->
	 * error 403) if the card issuer wants to be approved for a dedicated slot which
	 * is not available or too big for his remaining card flash space.
	 * 
	 * @param cardIssuer
	 * @param application
	 *            the application for which the given card issuer wants to
	 *            receive an approval
	 * @param chosenDedicatedSlot
	 *            the card issuer's choice of dedicated slot
	 * @throws IllegalArgumentException
	 *             in case chosenDedicatedSlot is of unsupported type
	 */
	private void handleApprovalForDedicatedSlot(CardIssuer cardIssuer, Application application,
			ApprovalOptions.DedicatedSlot chosenDedicatedSlot) {
		switch (chosenDedicatedSlot.getType()) {
		case NEW:
			handleApprovalForNewDedicatedSlot(cardIssuer, application, chosenDedicatedSlot);
			break;
		case REUSED:
			handleApprovalForReusableDedicatedSlot(cardIssuer, application, chosenDedicatedSlot);
			break;
		default:
			// This branch throws IllegalArgumentException rather than a 403. A new slot type with
			// no handler would surface as an internal error.
			throw new IllegalArgumentException("unsupported type of dedicated slot: " + chosenDedicatedSlot.getType());
		}
		// The slot is created or reused before the approval record exists. A refused slot choice
		// therefore throws before any approval is written or any email is sent.
		createApprovedApplicationAndNotifyAppProvider(cardIssuer, application, ApprovalTypeEnum.FOR_DEDICATED_SLOT);
	}

	private void handleApprovalForNewDedicatedSlot(CardIssuer cardIssuer, Application application,
			ApprovalOptions.DedicatedSlot chosenDedicatedSlot) {
		ensureValidSlotChoiceForNewDedicatedSlot(chosenDedicatedSlot, cardIssuer, application);
		int maximalDamSlotNo = dedicatedSlotRepository.getMaximalDamSlotNo(cardIssuer);
		// Slot numbers continue from the card issuer's highest existing number. For example, a
		// maximum of 3 gives the new slot number 4.
		int damSlotNo = 1 + maximalDamSlotNo;
		int quotaLimit = chosenDedicatedSlot.getQuotaLimit();
		DedicatedSlot newDedicatedSlot = DedicatedSlot.builder().quotaLimit(quotaLimit)
				.damSlotNo(damSlotNo).cardIssuer(cardIssuer).application(application).build();
		dedicatedSlotRepository.add(newDedicatedSlot);
	}

	private void handleApprovalForReusableDedicatedSlot(CardIssuer cardIssuer, Application application,
			ApprovalOptions.DedicatedSlot chosenDedicatedSlot) {
		ensureValidSlotChoiceForReusableDedicatedSlot(chosenDedicatedSlot, cardIssuer, application);
		int quotaLimit = chosenDedicatedSlot.getQuotaLimit();
		Optional<DedicatedSlot> optionalDedicatedSlot = dedicatedSlotRepository
				.getReusableDedicatedSlot(cardIssuer, quotaLimit);
		// If no reusable slot of exactly the chosen quota limit exists for this card issuer, the
		// request is refused with 403.
		if (!optionalDedicatedSlot.isPresent()) {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
		DedicatedSlot dedicatedSlot = optionalDedicatedSlot.get();
		// The existing slot is changed in place for the new application. It is not passed to the
		// repository's add.
		dedicatedSlot.reuse(application);
	}

	/**
	 * 
	 * @param application
	 * @throws ForbiddenException
	 *             in case the application is not published
	 */
	private void ensureApplicationIsPublished(Application application) {
		// Every status other than PUBLISHED is refused with 403, before any approval option is
		// looked at.
		if (!application.getStatus().equals(ApplicationStatusEnum.PUBLISHED)) {
			LOGGER.error("the application with id {} is not published", application.getId());
			ErrorDetails errorDetails = ErrorDetails.newInstance(ErrorCodeEnum.INVALID_APPLICATION_STATUS);
			throw new ForbiddenException(errorDetails);
		}
	}

	/**
	 * No application with the same AID may be approved yet for the given card
	 * issuer, otherwise we would have the risk of AIDs conflicts.
	 * 
	 * @param cardIssuer
	 * @param application
	 * @throws ConflictException
	 *             in case an application with the same AID has already been
	 *             approved for the given card issuer
	 */
	private void ensureApplicationIsNotYetApproved(CardIssuer cardIssuer, Application application) {
		int aid = application.getPreferredAid();
		if (existsApprovedApplicationFor(cardIssuer, aid)) {
			// this happens when another app with the same AID has already been approved
			LOGGER.error("an approved application for cardissuer {} and aid {} already exists", cardIssuer.getId(), aid);
			ErrorDetails errorDetails = ErrorDetails.newInstance(ErrorCodeEnum.AID_ALREADY_IN_USE);
			throw new ConflictException(errorDetails);
		}
	}

	/**
	 * ensures that application is not too big for the chosen dedicated slot.
	 * 
	 * @param chosenDedicatedSlot
	 * @param cardIssuer
	 * @param application
	 * @throws ForbiddenException
	 *             iff the chosen quota limit is not available, the application is
	 *             too big for the chosen dedicated slot or the chosen dedicated
	 *             slot is bigger than the remaining card space
	 */
	private void ensureValidSlotChoiceForNewDedicatedSlot(ApprovalOptions.DedicatedSlot chosenDedicatedSlot,
			CardIssuer cardIssuer, Application application) {
		int chosenQuotaLimit = chosenDedicatedSlot.getQuotaLimit();
		// case 1: check selected slot size
		boolean isQuotaLimitNotAvailable = !damSlotQuotaLimits.contains(chosenQuotaLimit);
		// The chosen size must be one of the configured DAM slot quota limits and at least the
		// application's own quota limit. For example, an app with quota 3000 and a chosen slot of
		// 2048 is refused even if 2048 is configured.
		boolean isChosenQuotaLimitTooSmallForApplication = chosenQuotaLimit < application.getQuotaLimit();
		if (isQuotaLimitNotAvailable || isChosenQuotaLimitTooSmallForApplication) {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
		// case 2: check dedicated slot size is larger than card space remaining
		int remainingCardSpaceInBytes = cardIssuerService.getRemainingCardSpaceInBytes(cardIssuer);
		// A slot exactly equal to the remaining space is accepted. With 4096 bytes remaining, a
		// slot of 4096 passes and a slot of 4097 is refused.
		boolean isChosenQuotaLimitTooBigForRemainingCardSpace = chosenQuotaLimit > remainingCardSpaceInBytes;
		if (isChosenQuotaLimitTooBigForRemainingCardSpace) {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
	}

	/**
	 * ensures that application is not too big to re-use the chosen dedicated slot
	 * and that the remaining card space is not negative.
	 * 
	 * @param chosenDedicatedSlot
	 * @param cardIssuer
	 * @param application
	 * @throws ForbiddenException
	 *             iff the chosen quota limit is not available, the selected
	 *             application is too big for the chosen dedicated slot or the
	 *             remaining card space is negative
	 */
	private void ensureValidSlotChoiceForReusableDedicatedSlot(ApprovalOptions.DedicatedSlot chosenDedicatedSlot,
			CardIssuer cardIssuer, Application application) {
		int chosenQuotaLimit = chosenDedicatedSlot.getQuotaLimit();
		// case 1: check selected slot size
		boolean isQuotaLimitNotAvailable = !damSlotQuotaLimits.contains(chosenQuotaLimit);
		boolean isChosenQuotaLimitTooSmallForApplication = chosenQuotaLimit < application.getQuotaLimit();
		if (isQuotaLimitNotAvailable || isChosenQuotaLimitTooSmallForApplication) {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
		// case 2: check the remaining card space is not negative
		int remainingCardSpaceInBytes = cardIssuerService.getRemainingCardSpaceInBytes(cardIssuer);
		// Unlike a new slot, the chosen quota limit is not compared with the remaining space here.
		// Only a negative remaining space is refused.
		boolean isRemainingCardSpaceNegative = remainingCardSpaceInBytes < 0;
		if (isRemainingCardSpaceNegative) {
			throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION));
		}
	}

	private void createApprovedApplicationAndNotifyAppProvider(CardIssuer cardIssuer, Application application,
			ApprovalTypeEnum approvalType) {
		// The timestamp is read once and used both as approvalOn and in the email text, so the two
		// always match. buildApprovedOnAsString treats it as epoch seconds.
		long now = clock.getCurrentTimestamp();
		int aid = application.getPreferredAid();
		// step 1: save the approved application in the DB
		ApprovedApplication newApprovedApplication = ApprovedApplication.builder()
				.application(application).cardIssuer(cardIssuer).aid(aid).approvalOn(now).approvalType(approvalType)
				.build();
		LOGGER.info("approve application, cardIssuer id={}, application id={}, approvalType={}", cardIssuer.getId(),
				application.getId(), approvalType);
		LOGGER.debug("newApprovedApplication={}", newApprovedApplication);
		approvedApplicationRepository.add(newApprovedApplication);
		// step 2: notify application provider via email
		sendEmailToAppProvider(application, cardIssuer, now);
	}

	private boolean existsApprovedApplicationFor(CardIssuer cardIssuer, Application application) {
		return approvedApplicationRepository.getByCardIssuerAndApplication(cardIssuer, application).isPresent();
	}

	private boolean existsApprovedApplicationFor(CardIssuer cardIssuer, int aid) {
		return approvedApplicationRepository.getByCardIssuerAndAid(cardIssuer, aid).isPresent();
	}

	private void sendEmailToAppProvider(Application application, CardIssuer cardIssuer, long approvedOn) {
		ApplicationProvider applicationProvider = application.getApplicationProvider();
		String appProviderEmail = applicationProvider.getEmail();
		String appName = application.getAppName();
		String cardIssuerCompany = cardIssuer.getCompany();
		String approvedOnAsString = buildApprovedOnAsString(approvedOn);
		String message = String.format(NOTIFICATION_EMAIL_MESSAGE_PATTERN, appName, cardIssuerCompany,
				approvedOnAsString);
		// The boolean result only selects which log line is written. The caller is never told
		// whether the send failed.
		boolean isSuccessful = emailNotifier.notify(appProviderEmail, NOTIFICATION_EMAIL_SUBJECT, message);
		if (isSuccessful) {
			LOGGER.info("notified application provider {} ({}) of approval of application id={}, appname={}",
					applicationProvider.getId(), appProviderEmail, application.getId(), appName);
		} else {
			LOGGER.error("failed to notify application provider {} ({}) of approval of application id={}, appname={}",
					applicationProvider.getId(), appProviderEmail, application.getId(), appName);
		}
	}

	private String buildApprovedOnAsString(long approvedOn) {
		Instant instant = Instant.ofEpochSecond(approvedOn);
		// The time shown in the email uses the server's default time zone, and seconds are dropped
		// by the formatter.
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
		return localDateTime.format(DATE_TIME_FORMATTER);
	}
}
