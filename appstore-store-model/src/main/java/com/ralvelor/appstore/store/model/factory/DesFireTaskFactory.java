/*
 * Builds the DESFire task that creates an approved application on a card, choosing the EV1 or EV2
 * task from the card entity's type. Key settings one are built once from system properties at
 * injection and shared by every task, while the crypto method string is kept and parsed each time
 * an EV1 task is built. EV1 tasks get plain create-application parameters. EV2 tasks get
 * delegated-application parameters whose slot number and quota depend on the approval type, taken
 * from the dedicated-slot repository or from the card issuer.
 */
package com.ralvelor.appstore.store.model.factory;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.util.Utils;
import com.ralvelor.appstore.commons.guice.sysprop.SysProp;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyKeyEnum;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.Card;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.entity.DedicatedSlot;
import com.ralvelor.appstore.entity.KeyTypeEnum;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;
import com.ralvelor.appstore.store.model.desfire.CreateApplicationParameters;
import com.ralvelor.appstore.store.model.desfire.CreateDelegatedApplicationsParameters;
import com.ralvelor.appstore.store.model.desfire.KeySettingsOne;
import com.ralvelor.appstore.store.model.desfire.KeySettingsTwo;
import com.ralvelor.appstore.store.model.task.CreateEV1ApplicationTask;
import com.ralvelor.appstore.store.model.task.CreateEV2ApplicationTask;
import com.ralvelor.appstore.store.model.task.DesFireTask;

@Singleton
public class DesFireTaskFactory {

	private final DedicatedSlotRepository dedicatedSlotRepository;
	/**
	 * Built once in the constructor and passed unchanged into every task's parameters.
	 */
	private final KeySettingsOne keySettingsOne;
	/**
	 * Kept as the raw property string and parsed only when an EV1 task is built, so an invalid
	 * value fails then rather than at startup.
	 */
	private final String applicationKeyType;

	@Inject
	DesFireTaskFactory(DedicatedSlotRepository dedicatedSlotRepository,
			@SysProp(SystemPropertyKeyEnum.KSONE_CONFIG_CHANGABLE) boolean isConfigChangeable,
			@SysProp(SystemPropertyKeyEnum.KSONE_PICC_MKEY_CHANGABLE) boolean isPiccMKeyChangeable,
			@SysProp(SystemPropertyKeyEnum.KSONE_READ_DIR_WITHOUT_PICC_MKEY_AUTH) boolean isReadDirWithoutPiccMKeyAuthAllowed,
			@SysProp(SystemPropertyKeyEnum.KSONE_CREATE_DELETE_APP_WITHOUT_PICC_MKEY_AUTH) boolean isCreateDeleteAppWithoutPiccMKeyAuthAllowed,
			@SysProp(SystemPropertyKeyEnum.KSTWO_APP_CRYPTO_METHOD) String appCryptoMethod) {
		this.dedicatedSlotRepository = dedicatedSlotRepository;
		this.keySettingsOne = new KeySettingsOne(isConfigChangeable, isPiccMKeyChangeable,
				isReadDirWithoutPiccMKeyAuthAllowed, isCreateDeleteAppWithoutPiccMKeyAuthAllowed);
		this.applicationKeyType = appCryptoMethod;
	}

	public DesFireTask newCreateApplicationTask(Card card, ApprovedApplication approvedApplication) {
		CardTypeEnum cardType = card.getCardType();
		switch (cardType) {
		case EV1:
			return newCreateEV1ApplicationTask(approvedApplication);
		case EV2:
			return newCreateEV2ApplicationTask(approvedApplication);
		default:
			// Any card type other than EV1 or EV2 throws here, before any task is built.
			throw new IllegalStateException("unhandled card type " + cardType);
		}
	}

	private CreateEV1ApplicationTask newCreateEV1ApplicationTask(ApprovedApplication approvedApplication) {
		Application application = approvedApplication.getApplication();
		// Enum.valueOf throws IllegalArgumentException unless the configured value matches a
		// constant name exactly, including case.
		KeySettingsTwo.ApplicationKeyTypeEnum ev1ApplicationKeyType = KeySettingsTwo.ApplicationKeyTypeEnum
				.valueOf(applicationKeyType);
		KeySettingsTwo keySettingsTwo = new KeySettingsTwo(application.getNumberOfKeys(), ev1ApplicationKeyType,
				application.getAreShortFileIdsSupported());
		String isoFileId = application.getIsoFileId();
		// A null ISO file id stays null instead of being converted.
		byte[] isoFileIdBytes = (isoFileId == null) ? null : Utils.getByteArray(isoFileId);
		CreateApplicationParameters createApplicationParameters = CreateApplicationParameters.builder()
				.aid(approvedApplication.getAid()).keySettingsOne(keySettingsOne).keySettingsTwo(keySettingsTwo)
				.isoFileId(isoFileIdBytes).dfName(application.getDfName()).build();

		return CreateEV1ApplicationTask.newInstance(createApplicationParameters);
	}

	/**
	 * EV2 tasks always use AES keys whatever crypto method is configured, and pass the application
	 * master key as the DAM default key reference.
	 */
	private CreateEV2ApplicationTask newCreateEV2ApplicationTask(ApprovedApplication approvedApplication) {
		Application application = approvedApplication.getApplication();
		int numberOfKeys = application.getNumberOfKeys();

		CardIssuer cardIssuer = approvedApplication.getCardIssuer();
		String isoFileId = application.getIsoFileId();
		byte[] isoFileIdBytes = (isoFileId == null) ? null : Utils.getByteArray(isoFileId);
		ApprovalTypeEnum approvalType = approvedApplication.getApprovalType();
		Integer numberOfSharedSlots = cardIssuer.getNumberOfSharedSlots();

		CreateDelegatedApplicationsParameters.Builder createDelegatedApplicationsParametersBuilder = CreateDelegatedApplicationsParameters.builder()
				.approvalType(approvalType).cardIssuerNumberOfSharedSlots(numberOfSharedSlots)

				.aid(approvedApplication.getAid()).keySettingsOne(keySettingsOne).numberOfKeys(numberOfKeys)
				.keyType(KeyTypeEnum.AES).isoFileId(isoFileIdBytes)
				.dfName(application.getDfName()).damDefaultKeyReference(application.getApplicationMasterKey());

		// The builder is finished after the switch because the quota, and for dedicated slots the
		// DAM slot number, depend on the approval type.
		int quotaLimit;
		switch (approvalType) {
		case FOR_DEDICATED_SLOT:
			// Dedicated approvals take slot number and quota from the issuer's slot for this
			// application; shared approvals leave damSlotNo unset and use the issuer's shared-slot
			// quota.
			DedicatedSlot dedicatedSlot = dedicatedSlotRepository.getDedicatedSlot(cardIssuer, application);
			int damSlotNo = dedicatedSlot.getDamSlotNo();
			quotaLimit = dedicatedSlot.getQuotaLimit();
			createDelegatedApplicationsParametersBuilder
					.damSlotNo(damSlotNo);
			break;
		case FOR_SHARED_SLOT:
			quotaLimit = cardIssuer.getQuotaLimitOfSharedSlot();
			break;
		default:
			// Any other approval type fails here; a null approval type already throws
			// NullPointerException at the switch.
			throw new IllegalArgumentException("illegal approval type: " + approvalType);
		}

		CreateDelegatedApplicationsParameters parameters = createDelegatedApplicationsParametersBuilder
				.quotaLimit(quotaLimit).build();
		return CreateEV2ApplicationTask.newInstance(parameters);
	}

}
