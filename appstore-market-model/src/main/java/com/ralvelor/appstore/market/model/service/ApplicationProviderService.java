/*
 * Manages application providers and the application each one owns, working over the provider and
 * installation repositories. A provider is created either confirmed at once with generated
 * credentials, or unconfirmed with an empty user; an unconfirmed provider is later confirmed,
 * which generates credentials, or deleted. Both creation paths go through
 * createNewApplicationProvider, and confirm and delete refuse providers that are already
 * confirmed. The update methods load the provider by id and copy DTO fields onto the loaded entity
 * and its application without an explicit save call. Each email step reports failure only through
 * the log.
 */
package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.entity.User;
import com.ralvelor.appstore.entity.dto.ApplicationProviderStubDto;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationDto;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationProviderDto;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.ApplicationProviderRepository;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApplicationProviderService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationProviderService.class);

    private final ApplicationProviderRepository applicationProviderRepository;
    private final UniqueUsernameGenerator uniqueUsernameGenerator;
    private final PasswordGenerator passwordGenerator;
    private final EmailNotifier emailNotifier;
    private final Clock clock;
    private final TemporaryKeyReferenceProvider temporaryKeyReferenceProvider;
    private final ApplicationInstallationRepository applicationInstallationRepository;

    @Inject
    public ApplicationProviderService(ApplicationProviderRepository applicationProviderRepository,
                               ApplicationInstallationRepository applicationInstallationRepository,
                               UniqueUsernameGenerator uniqueUsernameGenerator,
                               PasswordGenerator passwordGenerator,
                               EmailNotifier emailNotifier,
                               TemporaryKeyReferenceProvider temporaryKeyReferenceProvider,
                               Clock clock) {
        this.applicationProviderRepository = applicationProviderRepository;
        this.uniqueUsernameGenerator = uniqueUsernameGenerator;
        this.passwordGenerator = passwordGenerator;
        this.emailNotifier = emailNotifier;
        this.clock = clock;
        this.temporaryKeyReferenceProvider = temporaryKeyReferenceProvider;
        this.applicationInstallationRepository = applicationInstallationRepository;
    }

    /**
     * Fetches the issuer list, then makes one installation-count query for each issuer whose
     * isHasApprovedApplication() is true; the other issuers keep whatever count the repository
     * returned. The DTOs are changed in place, and the same list is returned.
     */
    public List<CardIssuerApprovedApplicationDto> getCardIssuersWithApprovalInfo(long appProviderId) {
        List<CardIssuerApprovedApplicationDto> cardIssuers = applicationProviderRepository.getCardIssuersWithApprovalInfo(appProviderId);

        for (CardIssuerApprovedApplicationDto cardIssuer : cardIssuers) {
            if (cardIssuer.isHasApprovedApplication()) {
                cardIssuer.setNumberOfInstallations(
                        applicationInstallationRepository.getNumberOfInstallations(cardIssuer.getId(), appProviderId));
            }
        }
        return cardIssuers;
    }

    /**
     * Creates a provider that is confirmed at once: credentials are generated up front, the
     * current clock time is recorded as the confirmation time, and the password is mailed. A null
     * name or email throws NullPointerException before anything is generated or stored.
     */
    @SuppressWarnings("unused")
    public ApplicationProvider createApplicationProvider(String applicationProviderName, String email) {
        Objects.requireNonNull(applicationProviderName);
        Objects.requireNonNull(email);

        String username = uniqueUsernameGenerator.generate(applicationProviderRepository);
        String password = passwordGenerator.generate();
        long now = clock.getCurrentTimestamp();

        ApplicationProvider newApplicationProvider = createNewApplicationProvider(
                applicationProviderName, email, username, password, ApplicationProviderRegistrationStatusEnum.CONFIRMED, now);

        // The email goes out after the provider has been added to the repository. A failed send is
        // only logged, and the new provider is still returned.
        sendEmailToCreatedApplicationProvider(email, username, password);
        return newApplicationProvider;
    }

    /**
     * On this self-registration path, the provider is stored UNCONFIRMED with an empty User and no
     * confirmation time. Credentials are created later, by markApplicationProviderAsConfirmed.
     */
    public ApplicationProvider registerApplicationProvider(String appProviderName, String email) {
        Objects.requireNonNull(appProviderName);
        Objects.requireNonNull(email);

        ApplicationProvider newApplicationProvider = createNewApplicationProvider(
                appProviderName, email, null, null, ApplicationProviderRegistrationStatusEnum.UNCONFIRMED, null);

        sendEmailToSelfRegisteredApplicationProvider(email);

        return newApplicationProvider;
    }

    public ApplicationProvider getById(long id) throws EntityNotFoundInRepoException {
        return applicationProviderRepository.getByIdWithAppDataComplete(id);
    }

    /**
     * userId is used directly as the provider id for the lookup.
     */
    public void updateApplication(long userId, ApplicationDto applicationDto) throws EntityNotFoundInRepoException {
        LOGGER.debug("update application provider, userId={}, applicationDto={}", userId, applicationDto);

        ApplicationProvider appProvider = applicationProviderRepository.getByIdWithAppDataComplete(userId);
        Application application = appProvider.getApplication();

        // update application providers application
        application.setAppName(applicationDto.getAppName());
        application.setDescription(applicationDto.getDescription());
        application.setPreferredAid(applicationDto.getPreferredAidAsInt());
        application.setNumberOfKeys(applicationDto.getNumberOfKeys());
        application.setQuotaLimit(applicationDto.getQuotaLimit());
        // Empty DTO strings become null here: a dfName of "" is stored as null, while "A1" is
        // kept. The other fields are copied as given.
        application.setDfName(StringUtils.defaultIfEmpty(applicationDto.getDfName(), null));
        application.setIsoFileId(StringUtils.defaultIfEmpty(applicationDto.getIsoFileId(), null));
        application.setAppProviderDeleteEndpointUrl(applicationDto.getAppProviderDeleteEndpointUrl());
        application.setAppProviderPersoEndpointUrl(applicationDto.getAppProviderPersoEndpointUrl());
        application.setLogo(applicationDto.getLogo());
        application.setAndroidAppPackageName(applicationDto.getAndroidAppPackageName());
        application.setAreShortFileIdsSupported(applicationDto.getAreShortFileIdsSupported());

        // The status check runs after every field above has been set, so when it throws
        // ForbiddenException those changes are already on the loaded entity.
        updateApplicationStatus(application, applicationDto.getStatus());

        // we don`t yet configure an AMK for an application provider during creation, so we need to
        // set a temporary AMK until the application has completed application data
        if (!application.isApplicationDataComplete() && !application.hasApplicationMasterKey()) {
            // Because of the guard, an application whose data is complete, or that already has a
            // key, keeps its existing key.
            KeyReference applicationMasterKey = temporaryKeyReferenceProvider.getDefaultApplicationMasterKeyRef();
            application.setApplicationMasterKey(applicationMasterKey);
        }
    }

    public void updateApplicationProvider(long userId, ApplicationProviderDto applicationProviderDto)
            throws EntityNotFoundInRepoException {

        ApplicationProvider appProvider = applicationProviderRepository.getByIdWithAppDataComplete(userId);
        // The name is read once because it is written both to the provider and to its
        // application's appProviderName, the same pairing createNewApplicationProvider sets up at
        // creation.
        String applicationProviderDtoName = applicationProviderDto.getName();

        // update application provider entity
        appProvider.setName(applicationProviderDtoName);
        appProvider.setEmail(applicationProviderDto.getEmail());
        appProvider.setCountryIsoCode(applicationProviderDto.getCountryIsoCode());
        appProvider.setIndustrySectorNaicsNr(applicationProviderDto.getIndustrySectorNaicsNr());
        appProvider.setLinkedInUrl(applicationProviderDto.getLinkedInUrl());
        appProvider.setPhone(applicationProviderDto.getPhone());
        appProvider.setHomepage(applicationProviderDto.getHomepage());
        appProvider.setAddressName(applicationProviderDto.getAddressName());
        appProvider.setAddressStreet(applicationProviderDto.getAddressStreet());
        appProvider.setAddressZipCity(applicationProviderDto.getAddressZipCity());
        appProvider.setAddressCountry(applicationProviderDto.getAddressCountry());

        // update associated application entity
        appProvider.getApplication().setAppProviderName(applicationProviderDtoName);
    }

    public List<ApplicationProvider> getAllApplicationProviders() {
        return applicationProviderRepository.getAll();
    }

    public List<ApplicationProviderStubDto> getUnconfirmedAppProviders() {
        return applicationProviderRepository.getUnconfirmedAppProviders();
    }

    /**
     * Only an unconfirmed provider passes this check; a second call on the same provider throws
     * ForbiddenException instead of issuing new credentials. The generated User replaces the empty
     * one attached at registration. The confirmation time comes from the clock, the password is
     * mailed, and the username is returned to the caller.
     */
    public String markApplicationProviderAsConfirmed(long appProviderId) throws EntityNotFoundInRepoException {
        ApplicationProvider appProvider = applicationProviderRepository.getById(appProviderId);
        if (appProvider.isConfirmed()) {
            throw new ForbiddenException();
        }

        String username = uniqueUsernameGenerator.generate(applicationProviderRepository);
        String password = passwordGenerator.generate();

        User user = UserBuilder.newInstance(username, password);
        appProvider.setUser(user);

        LOGGER.info("mark app provider (id={}, name={}, email={}) as CONFIRMED, username={}, iterations={}",
                appProvider.getId(), appProvider.getName(), appProvider.getEmail(), username, user.getIterations());

        appProvider.markAsConfirmed(clock.getCurrentTimestamp());

        sendEmailToConfirmedApplicationProvider(appProvider.getEmail(), username, password);

        return username;
    }

    /**
     * Throws ForbiddenException for a confirmed provider. The rejection email uses the address
     * read from the entity object, which is still held in memory after remove.
     */
    public void deleteUnconfirmedApplicationProvider(long appProviderId) throws EntityNotFoundInRepoException {
        ApplicationProvider appProvider = applicationProviderRepository.getById(appProviderId);
        if (appProvider.isConfirmed()) {
            throw new ForbiddenException();
        }

        applicationProviderRepository.remove(appProvider);
        sendEmailToRejectedApplicationProvider(appProvider.getEmail());
    }

    /**
     * Used by both creation paths. Builds the User, the provider, and an Application that links
     * back to the provider, sets the forward link, then adds the provider to the repository and
     * logs it.
     */
    private ApplicationProvider createNewApplicationProvider(String applicationProviderName,
                                                             String email,
                                                             @Nullable String username,
                                                             @Nullable String password,
                                                             ApplicationProviderRegistrationStatusEnum registrationStatus,
                                                             @Nullable Long registrationConfirmedOn) {
        // Together the two asserts require username and password to be both null or both set.
        // (null, null) and ("u", "p") pass; ("u", null) fails the first assert and (null, "p")
        // fails the second. They run only when assertions are enabled with -ea.
        assert (username == null || password != null);
        assert (username != null || password == null);

        // Whether a User with credentials is built depends on the password alone, which the
        // asserts tie to the username.
        User user = (password == null)
                ? User.newInstance()
                : UserBuilder.newInstance(username, password);

        ApplicationProvider applicationProvider = ApplicationProvider.builder()
                .user(user)
                .name(applicationProviderName)
                .email(email)
                .registrationStatus(registrationStatus)
                .registrationConfirmedOn(registrationConfirmedOn)
                .build();

        // The application starts with the provider's name as appProviderName, the value that
        // updateApplicationProvider later keeps in step.
        Application application = Application.builder()
                .appProviderName(applicationProviderName)
                .applicationProvider(applicationProvider)
                .build();

        // Sets the provider's side of the link before add, so the provider reaches the repository
        // with both directions connected.
        applicationProvider.setApplication(application);
        applicationProviderRepository.add(applicationProvider);

        LOGGER.info("Created application provider, applicationProviderName={}, email={}, username={}, iterations={}, registrationStatus={}",
                applicationProviderName, email, username, user.getIterations(), registrationStatus);
        return applicationProvider;
    }

    /**
     * Formats the username and password into the welcome text. A false result from notify is
     * logged and not thrown.
     */
    private void sendEmailToCreatedApplicationProvider(String email, String username, String password) {
        String subject = "Your NXP MIFARE.net AppStore account has been created";
        String message = String.format("Welcome to NXP MIFARE.net AppStore!\n" +
                "\n" +
                "Your username: %s\n" +
                "Your password: %s\n" +
                "", username, password);

        boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to new application provider, username={}, emailAddress={}", username, email);
        } else {
            LOGGER.error("Failed to send email to new application provider, username={}, emailAddress={}", username, email);
        }
    }

    private void sendEmailToSelfRegisteredApplicationProvider(String email) {
        String subject = "Your NXP MIFARE.net AppStore account";
        String message = "The creation of your NXP MIFARE.net AppStore account is in progress!\n";

        boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to new application provider, emailAddress={}", email);
        } else {
            LOGGER.error("Failed to send email to new application provider, emailAddress={}", email);
        }
    }

    private void sendEmailToConfirmedApplicationProvider(String email, String username, String password) {
        String subject = "Your NXP MIFARE.net AppStore account has been approved";
        String message = String.format("Welcome to NXP MIFARE.net AppStore!\n" +
                "\n" +
                "Your username: %s\n" +
                "Your password: %s\n" +
                "", username, password);

        boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to confirmed application provider, username={}, emailAddress={}", username, email);
        } else {
            LOGGER.error("Failed to send email to confirmed application provider, username={}, emailAddress={}", username, email);
        }
    }

    private void sendEmailToRejectedApplicationProvider(String email) {
        String subject = "Your NXP MIFARE.net account request was rejected";
        String message = "Your NXP MIFARE.net account request was rejected.\n" +
                "\n" +
                "For more information please contact the NXP MIFARE.net operator.";

        boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to rejected application provider, emailAddress={}", email);
        } else {
            LOGGER.error("Failed to send email to rejected application provider, emailAddress={}", email);
        }
    }

    /**
     * Only one change is accepted: PUBLISHED to UNPUBLISHED, which records the current clock time
     * as unpublishedOn. A target equal to the current status passes with no effect, and any other
     * change throws ForbiddenException with INVALID_APPLICATION_STATUS. For example, UNPUBLISHED
     * to PUBLISHED throws, and so does a null target when the current status is non-null.
     */
    private void updateApplicationStatus(Application application, ApplicationStatusEnum targetStatus) {
        ApplicationStatusEnum currentStatus = application.getStatus();
        if (currentStatus == ApplicationStatusEnum.PUBLISHED && targetStatus == ApplicationStatusEnum.UNPUBLISHED) {
            application.setUnpublishedOn(clock.getCurrentTimestamp());
        } else {
            boolean stateChanged = currentStatus != targetStatus;
            if (stateChanged) {
                throw new ForbiddenException(ErrorDetails.newInstance(ErrorCodeEnum.INVALID_APPLICATION_STATUS));
            }
        }
    }

}
