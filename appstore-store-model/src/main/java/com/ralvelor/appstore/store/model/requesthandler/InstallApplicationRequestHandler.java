/*
 * Installs an approved application on the card issuer's DesFire card when an install request
 * arrives, then replies with the refreshed lists of installed and available applications. handle
 * first resolves the requested approved application for the injected issuer and rejects it if it
 * is unknown or unpublished. It then opens a card session, checks whether the AID is already on
 * the card, and begins a unit of work. Inside that unit it creates the application if it is
 * absent, reads the card's AIDs and free memory, and asks ApprovedApplicationService to build both
 * lists. It records an ApplicationInstallation only for a fresh install. Any throwable inside the
 * unit of work rolls it back and is rethrown, and handleException builds an error reply with an
 * empty payload.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.common.util.AidUtils;
import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationRequestDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationInstallation;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.ApprovedApplicationRepository;
import com.ralvelor.appstore.store.model.WebSocketServerUnitOfWork;
import com.ralvelor.appstore.store.model.desfire.ApduHandler;
import com.ralvelor.appstore.store.model.desfire.CardFactory;
import com.ralvelor.appstore.store.model.desfire.DesFireCard;
import com.ralvelor.appstore.store.model.exception.ApprovedApplicationException;
import com.ralvelor.appstore.store.model.exception.UnknownApprovedApplicationException;
import com.ralvelor.appstore.store.model.factory.DesFireTaskFactory;
import com.ralvelor.appstore.store.model.service.ApprovedApplicationService;
import com.ralvelor.appstore.store.model.task.DesFireTask;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallApplicationRequestHandler extends AbstractRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallApplicationRequestHandler.class);

    private final ApprovedApplicationRepository approvedApplicationRepository;
    private final ApplicationInstallationRepository applicationInstallationRepository;
    private final ApprovedApplicationService approvedApplicationService;
    private final WebSocketServerUnitOfWork unitOfWork;
    private final DesFireTaskFactory desFireTaskFactory;
    private final CardFactory cardFactory;
    private final CardIssuer cardIssuer;
    private final Clock clock;

    @Inject
    InstallApplicationRequestHandler(final ApprovedApplicationRepository approvedApplicationRepository,
                                     final ApplicationInstallationRepository applicationInstallationRepository,
                                     final WebSocketServerUnitOfWork unitOfWork,
                                     final CardFactory cardFactory,
                                     final Clock clock,
                                     @Assisted final CardIssuer cardIssuer,
                                     final DesFireTaskFactory desFireTaskFactory,
                                     final ApprovedApplicationService approvedApplicationService) {
        this.approvedApplicationRepository = approvedApplicationRepository;
        this.applicationInstallationRepository = applicationInstallationRepository;
        this.approvedApplicationService = approvedApplicationService;
        this.unitOfWork = unitOfWork;
        this.clock = clock;
        this.cardFactory = cardFactory;
        this.cardIssuer = cardIssuer;
        this.desFireTaskFactory = desFireTaskFactory;
    }

    /**
     * Handles an install application request.
     *
     * Depending on the 'approvedApplicationId' found in the 'InstallApplicationRequestDto'
     * and the cardIssuer and the card - it will update the database, create the application on the
     * card and generate the appropriate (Available & appInstalled) applications list which is returned.
     *
     * @param apduHandler   the handler used to exchange APDUs with the card.
     * @param remoteMessage the InstallApplicationRequestDto message.
     * @return a RemoteMessageDto with InstallApplicationResponseDto object.
     */
    @Override
    public RemoteMessageDto handle(final ApduHandler apduHandler, final RemoteMessageDto remoteMessage) {
        // The assertion is checked only when JVM assertions are enabled, so callers must route
        // only install requests to this handler.
        assert remoteMessage.getType() == RemoteMessageDto.TypeEnum.INSTALL_APPLICATION_REQUEST;

        // Both database lookups run before any card command, so an unknown or unpublished
        // application fails without touching the card.
        final long approvedAppId = getApprovedAppIdFrom(remoteMessage);

        final ApprovedApplication approvedApplication = getApprovedApplicationByAppId(approvedAppId);

        final DesFireCard card = cardFactory.newCard(cardIssuer.getCard(), apduHandler);

        // The card session is opened outside the try block, so a failure here propagates without
        // calling rollback on a unit of work that has not begun.
        card.deSelectApp();
        card.selectPiccApplication();
        card.authenticate();

        final boolean isApplicationInstalled = isApplicationInstalled(card, approvedApplication.getAid());

        try {
            unitOfWork.begin();

            // An already installed application is not created again, but the lists are still built
            // so the client gets the current state.
            if (!isApplicationInstalled) createApplication(card, approvedApplication);

            // AIDs and free memory are read after the optional creation, so a fresh install shows
            // up as installed and its memory is no longer counted as free.
            List<Integer> installedApplicationIDsOnCard = getInstalledApplicationIDsOnCard(card);
            int freeMemoryInBytes = getFreeMemory(card);

            List<ApprovedApplicationDto> installedApplications = approvedApplicationService
                    .getInstalledApplications(cardIssuer, installedApplicationIDsOnCard);
            List<ApprovedApplicationDto> availableApplications = approvedApplicationService
                    .getAvailableApplications(cardIssuer, installedApplicationIDsOnCard, freeMemoryInBytes);

            InstallApplicationResponseDto installApplicationResponseDto = InstallApplicationResponseDto
                    .newInstance(installedApplications, availableApplications, freeMemoryInBytes, LogoUrlBuilder.CARD_ISSUER_CARD_LOGO_PATH);

            // The installation row is added only after the card creation succeeded; if the AID has
            // no approval for this issuer, the lookup throws and the catch block rolls the unit of
            // work back.
            if (!isApplicationInstalled) createApplicationInstallationEntry(approvedApplication.getAid());
            unitOfWork.end();

            // The already-installed case still carries the full response, but it is sent as an
            // error with APPLICATION_ALREADY_INSTALLED instead of success.
            if (isApplicationInstalled)
                return RemoteMessageDto.newInstanceWithError(installApplicationResponseDto,
                        StatusCodeDto.ErrorCodeEnum.APPLICATION_ALREADY_INSTALLED);
            else
                return RemoteMessageDto.newInstanceWithSuccess(installApplicationResponseDto);
        } catch (Throwable e) {
            // Rollback covers only the unit of work; card commands already sent, such as a
            // completed createApplication, are not reversed by this method. The try body throws
            // only unchecked exceptions, so rethrowing the caught Throwable compiles without a
            // throws clause.
            unitOfWork.rollback();
            throw e;
        }
    }

    /**
     * Fails with ApprovedApplicationException in two cases: no approval with this id exists for
     * the issuer, or the linked application's status is not PUBLISHED. Both messages carry the app
     * id and the issuer id.
     */
    private ApprovedApplication getApprovedApplicationByAppId(long approvedAppId) {
        Optional<ApprovedApplication> approvedApp = getApprovedAppById(approvedAppId);
        if (!approvedApp.isPresent()) {
            String errorMessage = String.format("no approved application with id %d for card issuer %d found",
                    approvedAppId, cardIssuer.getId());
            throw new ApprovedApplicationException(errorMessage);
        }

        ApprovedApplication approvedApplication = approvedApp.get();

        if (!approvedApplication.getApplication().getStatus().equals(ApplicationStatusEnum.PUBLISHED)) {
            String errorMessage = String.format("approved application with id %d for card issuer %d is unpublished",
                    approvedAppId, cardIssuer.getId());
            throw new ApprovedApplicationException(errorMessage);
        }

        return approvedApplication;
    }

    private boolean isApplicationInstalled(final DesFireCard card, final int aid) {
        final boolean isApplicationInstalled = card.isApplicationInstalled(aid);

        if (isApplicationInstalled)
            LOGGER.info("application is installed");
        else
            LOGGER.info("application is not installed");

        return isApplicationInstalled;
    }

    /**
     * The repository query is keyed by both issuer and id, so an id approved only for another
     * issuer comes back empty and is reported as not found.
     */
    private Optional<ApprovedApplication> getApprovedAppById(final long approvedApplicationId) {
        Optional<ApprovedApplication> approvedApplication = approvedApplicationRepository
                .getByCardIssuerAndApprovedAppId(cardIssuer, approvedApplicationId);

        LOGGER.debug("approvedApplication={}", approvedApplication);

        return approvedApplication;
    }

    private long getApprovedAppIdFrom(final RemoteMessageDto remoteMessage) {
        final InstallApplicationRequestDto installApplicationRequest = remoteMessage.getInstallApplicationRequest();
        final long approvedApplicationId = installApplicationRequest.getApprovedApplicationId();

        LOGGER.debug("approvedApplicationId={}", approvedApplicationId);

        return approvedApplicationId;
    }

    /**
     * Looks the approved application up again by issuer and AID to reach its Application, then
     * stamps the new installation with the injected clock's current timestamp.
     */
    private void createApplicationInstallationEntry(final int aid) {
        final ApprovedApplication approvedApplication = approvedApplicationRepository.getByCardIssuerAndAid(cardIssuer, aid)
                .orElseThrow(() -> new UnknownApprovedApplicationException(cardIssuer, aid));

        final Application application = approvedApplication.getApplication();

        final long now = clock.getCurrentTimestamp();

        final ApplicationInstallation applicationInstallation = ApplicationInstallation.newInstance(application, cardIssuer, now);

        applicationInstallationRepository.add(applicationInstallation);
    }

    /**
     * To build the RemoteMessageDto in the exceptional scenario.
     *
     * @param exception the exception
     * @return the RemoteMessageDto.
     */
    @Override
    public RemoteMessageDto handleException(final Exception exception) {
        final InstallApplicationResponseDto installApplicationResponseDto = InstallApplicationResponseDto
                .newEmptyInstance();

        final StatusCodeDto.ErrorCodeEnum errorCode = mapExceptionToErrorCode(exception);
        return RemoteMessageDto.newInstanceWithError(installApplicationResponseDto, errorCode);
    }

    /**
     * The task is built from the issuer's card and the approved application, and execute sends its
     * commands through the already authenticated card.
     */
    private void createApplication(final DesFireCard card, final ApprovedApplication approvedApplication) {
        final DesFireTask createApplicationTask = desFireTaskFactory.newCreateApplicationTask(cardIssuer.getCard(),
                approvedApplication);

        LOGGER.info("createApplication");
        createApplicationTask.execute(card);
        LOGGER.info("createApplication successful");
    }

    private List<Integer> getInstalledApplicationIDsOnCard(final DesFireCard card) {
        LOGGER.info("getApplicationIDs");

        final List<Integer> installedApplicationIDsOnCard = card.getApplicationIDs();

        // The hex conversion of the AID list runs only when info logging is enabled, so it costs
        // nothing otherwise.
        if (LOGGER.isInfoEnabled())
            LOGGER.info("getApplicationIDs successful, installedApplicationIDsOnCard={}",
                    AidUtils.asHexString(installedApplicationIDsOnCard));

        return installedApplicationIDsOnCard;
    }

    /**
     * This value is sent back in the response and is also used by the EV1 quota check in
     * ApprovedApplicationService.
     */
    private int getFreeMemory(final DesFireCard card) {
        LOGGER.info("getFreeMemInBytes");

        final int freeMemoryInBytes = card.getFreeMemInBytes();

        LOGGER.info("getFreeMemInBytes successful, {} bytes", freeMemoryInBytes);

        return freeMemoryInBytes;
    }
}
