/*
 * Answers a card-state request by talking to the card through the given APDU handler. It checks
 * that the card reports the issuer's card type, authenticates, reads the installed application IDs
 * and free memory, and asks ApprovedApplicationService for the installed and the available
 * approved applications. The reply is a success message with storage size, free memory and issuer
 * card details; handleException instead returns an empty response with the mapped error code.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.ralvelor.appstore.common.util.AidUtils;
import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.store.model.desfire.ApduHandler;
import com.ralvelor.appstore.store.model.desfire.CardFactory;
import com.ralvelor.appstore.store.model.desfire.DesFireCard;
import com.ralvelor.appstore.store.model.desfire.GetVersionResponse;
import com.ralvelor.appstore.store.model.exception.UnsupportedCardException;
import com.ralvelor.appstore.store.model.service.ApprovedApplicationService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardStateRequestHandler extends AbstractRequestHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(CardStateRequestHandler.class);

	private final ApprovedApplicationService approvedApplicationService;
	private final CardFactory cardFactory;
	private final CardIssuer cardIssuer;

	@Inject
	CardStateRequestHandler(ApprovedApplicationService approvedApplicationService, CardFactory cardFactory,
			@Assisted CardIssuer cardIssuer) {
		this.approvedApplicationService = approvedApplicationService;
		this.cardFactory = cardFactory;
		this.cardIssuer = cardIssuer;
	}

	@Override
	public RemoteMessageDto handle(ApduHandler apduHandler, RemoteMessageDto message) {
		// A new card wrapper is built per request from the issuer's card entity and this request's
		// APDU handler.
		DesFireCard card = cardFactory.newCard(cardIssuer.getCard(), apduHandler);

		// The version check runs before authenticate, so a card of the wrong type is rejected with
		// UNSUPPORTED_CARD first.
		GetVersionResponse getVersionResponse = ensureSupportedCardType(card);
		card.authenticate();

		List<Integer> installedApplicationIDsOnCard = getInstalledApplicationIDs(card);
		// Free memory is passed, with the installed IDs, to getAvailableApplications.
		int freeMemoryInBytes = card.getFreeMemInBytes();

		List<ApprovedApplicationDto> installedApplicationsOnCard = approvedApplicationService
				.getInstalledApplications(cardIssuer, installedApplicationIDsOnCard);

		List<ApprovedApplicationDto> availableApplications = approvedApplicationService.getAvailableApplications(
				cardIssuer, installedApplicationIDsOnCard, freeMemoryInBytes);

		int storageSizeInBytes = getVersionResponse.getStorageSizeInBytes();
		// Only EV2 sizes are remapped; EV1 sizes are reported as read from GetVersion.
		if (cardIssuer.getCardType() == CardTypeEnum.EV2) {
			storageSizeInBytes = mapToRealSizeInBytes(storageSizeInBytes);
		}

		CardStateResponseDto cardStateResponseDto = CardStateResponseDto.builder()
				.installedApplications(installedApplicationsOnCard).availableApplications(availableApplications)
				.storageSizeInBytes(storageSizeInBytes).freeMemoryInBytes(freeMemoryInBytes)
				.cardIssuerLogoUrl(LogoUrlBuilder.CARD_ISSUER_CARD_LOGO_PATH).cardIssuerCardName(cardIssuer.getCardName())
				.cardIssuerCardType(CardStateResponseDto.CardTypeEnum.valueOf(cardIssuer.getCardType().name())).build();

		return RemoteMessageDto.newInstanceWithSuccess(cardStateResponseDto);
	}

	/**
	 * Maps the listed EV2 sizes to the reported values, e.g. 2048 becomes 2560 and 8192 stays
	 * 8192; any other size is returned unchanged.
	 */
	private int mapToRealSizeInBytes(int storageSizeInBytes) {
		switch (storageSizeInBytes) {
		case 512:
			return 1120;
		case 2048:
			return 2560;
		case 4096:
			return 5120;
		case 8192:
			return 8192;
		default:
			return storageSizeInBytes;
		}
	}

	private GetVersionResponse ensureSupportedCardType(DesFireCard card) {
		GetVersionResponse getVersionResponse = card.getVersion();

		// A missing card type and a type differing from the issuer's both throw
		// UnsupportedCardException.
		if (!getVersionResponse.hasCardType()) {
			throw new UnsupportedCardException("unknown card type");
		}
		if (getVersionResponse.getCardType() != cardIssuer.getCardType()) {
			throw new UnsupportedCardException("unsupported card type");
		}
		return getVersionResponse;

	}

	private List<Integer> getInstalledApplicationIDs(DesFireCard card) {
		LOGGER.info("getApplicationIDs");
		List<Integer> installedApplicationIDsOnCard = card.getApplicationIDs();
		// The guard skips building the hex string of AIDs when info logging is off.
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("getApplicationIDs successful, " + "installedApplicationIDsOnCard={}",
					AidUtils.asHexString(installedApplicationIDsOnCard));
		}
		return installedApplicationIDsOnCard;
	}

	/**
	 * Builds an empty card state with the mapped error code, so an error reply still carries a
	 * CardStateResponseDto.
	 */
	@Override
	public RemoteMessageDto handleException(Exception exception) {
		CardStateResponseDto cardStateResponseDto = CardStateResponseDto.newEmptyInstance();
		StatusCodeDto.ErrorCodeEnum errorCode = mapExceptionToErrorCode(exception);
		return RemoteMessageDto.newInstanceWithError(cardStateResponseDto, errorCode);
	}

}
