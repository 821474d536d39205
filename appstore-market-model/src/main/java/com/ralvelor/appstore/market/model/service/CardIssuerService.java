/*
 * Manages card issuer accounts and the byte budget of their cards. An operator can create an
 * issuer that is CONFIRMED at once with generated credentials. An issuer can also self-register:
 * it is stored as UNCONFIRMED with an empty user until markCardIssuerAsConfirmed or
 * deleteUnconfirmedCardIssuer settles it, and each of these paths ends with an email whose outcome
 * is only logged. Card space is the issuer's available bytes minus the dedicated-slot quota total
 * from DedicatedSlotRepository and, for the fully remaining figure, minus the shared slots. These
 * figures decide the approval options attached to unapproved applications and whether new
 * shared-slot settings are accepted. The update methods only change the entity returned by the
 * repository; nothing here writes it back explicitly.
 */
package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.commons.guice.sysprop.SysProp;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyKeyEnum;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.Card;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerRegistrationStatusEnum;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.entity.User;
import com.ralvelor.appstore.entity.dto.ApplicationApprovalStateEnum;
import com.ralvelor.appstore.entity.dto.ApplicationDto;
import com.ralvelor.appstore.entity.dto.ApprovalOptions;
import com.ralvelor.appstore.entity.dto.DedicatedSlotDto;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerCardDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardSpaceDto;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;
import com.ralvelor.appstore.repository.CardIssuerRepository;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice keeps one instance; all fields are final references, and mutable data lives only in
 * entities and repositories.
 */
@Singleton
public class CardIssuerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(CardIssuerService.class);

    private final CardIssuerRepository cardIssuerRepository;
    private final UniqueUsernameGenerator uniqueUsernameGenerator;
    private final UniqueNdefUrlTokenGenerator uniqueNdefUrlTokenGenerator;
    private final PasswordGenerator passwordGenerator;
    private final EmailNotifier emailNotifier;
    private final TemporaryKeyReferenceProvider temporaryKeyReferenceProvider;
    private final DedicatedSlotRepository dedicatedSlotRepository;
    /**
     * Configured sizes in bytes for new dedicated slots, injected from a system property; loops
     * walk it in its given order, so offered options follow that order.
     */
    private final List<Integer> possibleDamSlotQuotaLimits;
    private final Clock clock;

    @Inject
    public CardIssuerService(CardIssuerRepository cardIssuerRepository, UniqueUsernameGenerator uniqueUsernameGenerator,
            UniqueNdefUrlTokenGenerator uniqueNdefUrlTokenGenerator, PasswordGenerator passwordGenerator,
            EmailNotifier emailNotifier, TemporaryKeyReferenceProvider temporaryKeyReferenceProvider,
            DedicatedSlotRepository dedicatedSlotRepository,
            @SysProp(SystemPropertyKeyEnum.DAM_SLOT_QUOTA_LIMITS) List<Integer> possibleDamSlotQuotaLimits,
            Clock clock) {
        this.cardIssuerRepository = cardIssuerRepository;
        this.uniqueUsernameGenerator = uniqueUsernameGenerator;
        this.uniqueNdefUrlTokenGenerator = uniqueNdefUrlTokenGenerator;
        this.passwordGenerator = passwordGenerator;
        this.emailNotifier = emailNotifier;
        this.temporaryKeyReferenceProvider = temporaryKeyReferenceProvider;
        this.dedicatedSlotRepository = dedicatedSlotRepository;
        this.possibleDamSlotQuotaLimits = possibleDamSlotQuotaLimits;
        this.clock = clock;
    }

    /**
     * Creates a new card issuer, generate username-password and send it via E-mail
     */
    public CardIssuer createCardIssuer(String company, String email) {
        Objects.requireNonNull(company);
        Objects.requireNonNull(email);

        // Credentials are generated before the entity is built because the plain password is
        // needed twice: to build the User and to go into the welcome email.
        final String username = uniqueUsernameGenerator.generate(cardIssuerRepository);
        final String password = passwordGenerator.generate();
        final String ndefUrlToken = uniqueNdefUrlTokenGenerator.generate();
        // Operator-created issuers start CONFIRMED, so the current time becomes their confirmation
        // timestamp.
        final long now = clock.getCurrentTimestamp();
        final CardIssuer newCardIssuer = createNewCardIssuer(company, email, username, password,
                CardIssuerRegistrationStatusEnum.CONFIRMED, now, ndefUrlToken);
        // The email is sent after the repository add; a failed send is only logged, and the issuer
        // is still returned.
        sendEmailToNewCardIssuer(email, username, password);

        return newCardIssuer;
    }

    /**
     * Loads the issuer together with its application data; an unknown id surfaces as the declared
     * EntityNotFoundInRepoException.
     */
    public CardIssuer getById(long id) throws EntityNotFoundInRepoException {
        return cardIssuerRepository.getByIdWithAppDataComplete(id);
    }

    /**
     * Returns the applications of the card issuer; applications that are not yet approved
     * get the approval options that fit the card type.
     */
    public List<ApplicationDto> getApplications(CardIssuer cardIssuer) {
        final List<ApplicationDto> applications = cardIssuerRepository.getApplications(cardIssuer);

        // The card type picks the option builder: EV1 gets a fixed option, while EV2 options
        // depend on remaining space and existing slots.
        final CardTypeEnum cardType = cardIssuer.getCardType();
        // Filled lazily on the first unapproved EV2 application and then reused, so the
        // dedicated-slot total is queried at most once per call and only when needed; it is not
        // reduced as options are assigned, so every application sees the same budget.
        Integer remainingCardSpaceInBytes = null;
        for (final ApplicationDto application : applications) {
            // Applications in any other state are returned with whatever approval options they
            // already carry.
            if (application.getState() != ApplicationApprovalStateEnum.NOT_APPROVED) {
                continue;
            }
            final ApprovalOptions approvalOptions;
            if (cardType == CardTypeEnum.EV1) {
                approvalOptions = ApprovalOptions.approvalForEv1CardIsAllowed();
            } else {
                // This check runs only with assertions enabled; otherwise any type other than EV1
                // takes the EV2 path.
                assert cardType == CardTypeEnum.EV2;
                if (remainingCardSpaceInBytes == null) {
                    remainingCardSpaceInBytes = getRemainingCardSpaceInBytes(cardIssuer);
                }
                approvalOptions = buildApprovalOptionsForEv2Card(application, cardIssuer, remainingCardSpaceInBytes);
            }
            application.setApprovalOptions(approvalOptions);
        }

        return applications;
    }

    public Optional<Application> getApplicationById(long cardIssuerId, long applicationId) {
        return cardIssuerRepository.getApplication(cardIssuerId, applicationId);
    }

    /**
     * Copies every profile field from the DTO over the stored value without checks here; card
     * name, logo, type, keys and space are handled by updateCardIssuerCard instead.
     */
    public void updateCardIssuer(long userId, CardIssuerDto cardIssuerDto)
            throws EntityNotFoundInRepoException {
        LOGGER.debug("update card issuer, userId={}, cardIssuerDto={}", userId, cardIssuerDto);
        // The caller's userId is used directly as the issuer id.
        final CardIssuer cardIssuer = cardIssuerRepository.getByIdWithAppDataComplete(userId);
        cardIssuer.setCompany(cardIssuerDto.getCompany());
        cardIssuer.setNumberOfCards(cardIssuerDto.getNumberOfCardsAsEnum());
        cardIssuer.setEmail(cardIssuerDto.getEmail());
        cardIssuer.setCountryIsoCode(cardIssuerDto.getCountryIsoCode());
        cardIssuer.setIndustrySectorNaicsNr(cardIssuerDto.getIndustrySectorNaicsNr());
        cardIssuer.setLinkedInUrl(cardIssuerDto.getLinkedInUrl());
        cardIssuer.setPhone(cardIssuerDto.getPhone());
        cardIssuer.setHomepage(cardIssuerDto.getHomepage());
        cardIssuer.setAddressName(cardIssuerDto.getAddressName());
        cardIssuer.setAddressStreet(cardIssuerDto.getAddressStreet());
        cardIssuer.setAddressZipCity(cardIssuerDto.getAddressZipCity());
        cardIssuer.setAddressCountry(cardIssuerDto.getAddressCountry());
    }

    public void updateCardIssuerCard(long userId, CardIssuerCardDto cardIssuerCardDto)
            throws EntityNotFoundInRepoException {
        LOGGER.debug("update card issuer card, userId={}, cardIssuerCardDto={}", userId, cardIssuerCardDto);
        final CardIssuer cardIssuer = cardIssuerRepository.getByIdWithAppDataComplete(userId);

        // Name and logo can be changed at any time.
        cardIssuer.setCardName(cardIssuerCardDto.getCardName());
        cardIssuer.setLogo(cardIssuerCardDto.getLogo());

        // Card type and keys can change only while card data is incomplete; after that, this
        // method can change only name, logo and a still-unset card space.
        if (!cardIssuer.isCardDataComplete()) {
            if (cardIssuerCardDto.hasCardType()) {
                cardIssuer.setCardType(cardIssuerCardDto.getCardType());
            }

            // Runs after the type assignment above, so a type sent in the same request decides
            // whether EV1 or EV2 key references are filled in.
            if (cardIssuer.areCardKeysNotSet()) {
                setTemporaryKeys(cardIssuer);
            }
        }

        // Available card space can be written only once: it is taken from the DTO only while
        // unset, and later values are ignored without an error.
        if (cardIssuer.isAvailableCardSpaceInBytesUnset() && cardIssuerCardDto.isAvailableCardSpaceSet()) {
            cardIssuer.setAvailableCardSpaceInBytes(cardIssuerCardDto.getAvailableCardSpaceInBytes());
        }
    }

    /**
     * Builds up to three kinds of placement: new dedicated slots from the configured sizes, reuse
     * of existing dedicated slots, and a shared slot. Example: with configured sizes 256, 512 and
     * 1024, an app quota of 300 and 800 remaining bytes, only 512 is offered as a new slot,
     * because 256 is smaller than the quota and 1024 exceeds the remaining space.
     */
    private ApprovalOptions buildApprovalOptionsForEv2Card(ApplicationDto application, CardIssuer cardIssuer,
            Integer remainingCardSpaceInBytes) {
        final int appQuotaLimit = application.getApplicationQuotaLimit();
        // Stays null only if no new slot fits and the repository reports no reusable slots at all;
        // if reusable slots exist but none is large enough, an empty list is passed on instead.
        List<ApprovalOptions.DedicatedSlot> dedicatedSlots = null;
        for (final int damSlotQuotaLimit : possibleDamSlotQuotaLimits) {
            // The app quota must fit in the slot, and the slot must fit in the remaining card
            // space.
            if (appQuotaLimit <= damSlotQuotaLimit && damSlotQuotaLimit <= remainingCardSpaceInBytes) {
                if (dedicatedSlots == null) {
                    dedicatedSlots = new ArrayList<>(possibleDamSlotQuotaLimits.size());
                }
                dedicatedSlots.add(ApprovalOptions.DedicatedSlot.newSlot(damSlotQuotaLimit));
            }
        }

        // Reusable slot sizes are compared only with the app quota, not with the remaining card
        // space.
        final List<Integer> sizeOfReusableSlots = dedicatedSlotRepository.getSizesOfReusableSlots(cardIssuer);
        for (final Integer sizeOfReusableSlot : sizeOfReusableSlots) {
            if (dedicatedSlots == null) {
                dedicatedSlots = new ArrayList<>(sizeOfReusableSlots.size());
            }
            if (appQuotaLimit <= sizeOfReusableSlot) {
                dedicatedSlots.add(ApprovalOptions.DedicatedSlot.reusableSlot(sizeOfReusableSlot));
            }
        }

        // The issuer entity decides shared-slot eligibility from the app quota alone.
        final boolean isSharedSlotAllowed = cardIssuer.isSharedSlotAllowed(appQuotaLimit);

        return ApprovalOptions.approvalForEv2CardIsAllowed(isSharedSlotAllowed, dedicatedSlots);
    }

    /**
     * Fills the card's key references with the provider's defaults for the issuer's current type;
     * a null type fails in the switch with NullPointerException, and an unhandled constant raises
     * IllegalStateException.
     */
    private void setTemporaryKeys(CardIssuer cardIssuer) {
        final CardTypeEnum cardType = cardIssuer.getCardType();

        final Card card = cardIssuer.getCard();
        switch (cardType) {
            case EV1:
                setTemporaryEv1Key(card);
                break;
            case EV2:
                setTemporaryEv2Keys(card);
                break;
            default:
                throw new IllegalStateException("unhandled card type " + cardType);
        }
    }

    private void setTemporaryEv1Key(Card card) {
        final KeyReference ev1MasterKeyRef = temporaryKeyReferenceProvider.getDefaultEv1MasterKeyRef();
        card.setEv1MasterKeyRef(ev1MasterKeyRef);
    }

    /**
     * The EV2 path sets all three DAM key references, whereas the EV1 path sets only the master
     * key reference.
     */
    private void setTemporaryEv2Keys(Card card) {
        final KeyReference damAuthKeyRef = temporaryKeyReferenceProvider.getDefaultDamAuthKeyRef();
        final KeyReference damMacKeyRef = temporaryKeyReferenceProvider.getDefaultDamMacKeyRef();
        final KeyReference damEncKeyRef = temporaryKeyReferenceProvider.getDefaultDamEncKeyRef();
        card.setDamAuthKeyRef(damAuthKeyRef);
        card.setDamMacKeyRef(damMacKeyRef);
        card.setDamEncKeyRef(damEncKeyRef);
    }

    public List<CardIssuer> getAllCardIssuers() {
        return cardIssuerRepository.getAll();
    }

    /**
     * Self-registration stores an UNCONFIRMED issuer with no username, password, confirmation time
     * or NDEF token; markCardIssuerAsConfirmed fills these in later.
     */
    public CardIssuer registerCardIssuer(String company, String email) {
        Objects.requireNonNull(company);
        Objects.requireNonNull(email);

        final CardIssuer newCardIssuer = createNewCardIssuer(company, email, null, null,
                CardIssuerRegistrationStatusEnum.UNCONFIRMED,
                null,
                null);
        // Only a progress notice is mailed, since no credentials exist yet.
        sendEmailToSelfRegisteredCardIssuer(email);
        return newCardIssuer;
    }

    public List<com.ralvelor.appstore.entity.dto.CardIssuerDto> getUnconfirmedCardIssuers() {
        return cardIssuerRepository.getUnconfirmedCardIssuers();
    }

    public String markCardIssuerAsConfirmed(long cardIssuerId) throws EntityNotFoundInRepoException {
        final CardIssuer cardIssuer = cardIssuerRepository.getById(cardIssuerId);

        // A second confirmation is refused with ForbiddenException, so existing credentials are
        // never replaced through this path.
        if (cardIssuer.isConfirmed()) {
            throw new ForbiddenException();
        }

        // Credentials are created at confirmation rather than at registration; the plain password
        // leaves this method only through the email.
        final String username = uniqueUsernameGenerator.generate(cardIssuerRepository);
        final String password = passwordGenerator.generate();
        final User user = UserBuilder.newInstance(username, password);
        final String ndefUrlToken = uniqueNdefUrlTokenGenerator.generate();

        // The log records the username and iteration count but not the password.
        LOGGER.info(
                "mark card issuer (id={}, name={}, email={}) as CONFIRMED, username={}, iterations={}",
                cardIssuer.getId(),
                cardIssuer.getCompany(),
                cardIssuer.getEmail(),
                username,
                user.getIterations());

        cardIssuer.markAsConfirmed(user, ndefUrlToken, clock.getCurrentTimestamp());
        sendEmailToConfirmedCardIssuer(cardIssuer.getEmail(), username, password);
        // The username is returned to the caller; the password is not.
        return username;
    }

    public void deleteUnconfirmedCardIssuer(long cardIssuerId) throws EntityNotFoundInRepoException {
        final CardIssuer cardIssuer = cardIssuerRepository.getById(cardIssuerId);

        // Only unconfirmed issuers may be deleted; a confirmed one raises ForbiddenException
        // before anything is removed.
        if (cardIssuer.isConfirmed()) {
            throw new ForbiddenException();
        }

        cardIssuerRepository.remove(cardIssuer);
        // The email address is read from the in-memory entity after its removal from the
        // repository.
        sendEmailToRejectedCardIssuer(cardIssuer.getEmail());
    }

    /**
     * The result is available minus the dedicated-slot total minus count times size of shared
     * slots, with the shared part counted only when shared slots are enabled. Example: 4096
     * available, 1024 dedicated and 4 shared slots of 256 give 4096 − 1024 − 1024 = 2048. The
     * result is not clamped, so it goes negative when reservations exceed the available space.
     */
    public int getRemainingCardSpaceInBytes(CardIssuer cardIssuer) {
        final Integer availableCardSpaceInBytes = getAvailableCardSpaceInBytes(cardIssuer);
        final int quotaLimitOfSharedSlotsInBytes;
        if (cardIssuer.areSharedSlotsEnabled()) {
            final Integer numberOfSharedSlots = cardIssuer.getNumberOfSharedSlots();
            final Integer quotaLimitOfSharedSlot = cardIssuer.getQuotaLimitOfSharedSlot();
            quotaLimitOfSharedSlotsInBytes = numberOfSharedSlots * quotaLimitOfSharedSlot;
        } else {
            quotaLimitOfSharedSlotsInBytes = 0;
        }
        final int quotaLimitOfDedicatedSlotsInBytes = getQuotaLimitOfDedicatedSlotsInBytes(cardIssuer);

        return availableCardSpaceInBytes - quotaLimitOfDedicatedSlotsInBytes - quotaLimitOfSharedSlotsInBytes;
    }

    public void updateCardSpaceSettings(CardIssuer cardIssuer, CardSpaceDto cardSpaceDto) {
        // Shared-slot settings are frozen once the issuer holds a shared-slot approval, and the
        // error code tells the client why.
        if (cardIssuer.getHasSharedSlotApproval()) {
            throw new ForbiddenException(ErrorDetails.newInstance(
                    ErrorCodeEnum.CARD_ISSUER_HAS_APPROVAL_FOR_SHARED_SLOT));
        }

        if (cardSpaceDto.isSharedSlotDataSet()) {
            final int numberOfSharedSlots = cardSpaceDto.getNumberOfSharedSlots();
            final int quotaLimitOfSharedSlot = cardSpaceDto.getQuotaLimitOfSharedSlot();
            // New settings are checked against the space left after dedicated slots only, so the
            // current shared settings being replaced do not count against them. Example: with 2048
            // bytes left, 8 slots of 256 (2048) pass, but 9 slots (2304) are rejected.
            final int remainingCardSpaceForSharedSlotsInBytes = getRemainingCardSpaceForSharedSlotsInBytes(cardIssuer);
            if (numberOfSharedSlots * quotaLimitOfSharedSlot > remainingCardSpaceForSharedSlotsInBytes) {
                throw new InvalidDataException(ErrorDetails.newInvalidDataInstance(
                        "numberOfSharedSlots", "quotaLimitOfSharedSlot"));
            }
            cardIssuer.updateSharedSlotSettings(numberOfSharedSlots, quotaLimitOfSharedSlot);
        } else {
            // A DTO without shared-slot data turns shared slots off.
            cardIssuer.clearSharedSlotSettings();
        }
    }

    public List<DedicatedSlotDto> getDedicatedSlots(CardIssuer cardIssuer) {
        return dedicatedSlotRepository.getDedicatedSlots(cardIssuer);
    }

    /**
     * Unlike buildApprovalOptionsForEv2Card, this filters the configured sizes against space minus
     * dedicated slots only, ignoring shared slots and any app quota.
     */
    public List<Integer> getPossibleDamSlotQuotaLimits(CardIssuer cardIssuer) {
        final int remainingCardSpaceForSharedSlotsInBytes = getRemainingCardSpaceForSharedSlotsInBytes(cardIssuer);
        final List<Integer> result = new LinkedList<>();
        for (final Integer damSlotQuotaLimit : possibleDamSlotQuotaLimits) {
            if (damSlotQuotaLimit <= remainingCardSpaceForSharedSlotsInBytes) {
                result.add(damSlotQuotaLimit);
            }
        }
        return result;
    }

    private int getRemainingCardSpaceForSharedSlotsInBytes(CardIssuer cardIssuer) {
        final int availableCardSpaceInBytes = getAvailableCardSpaceInBytes(cardIssuer);
        final int quotaLimitOfDedicatedSlotsInBytes = getQuotaLimitOfDedicatedSlotsInBytes(cardIssuer);
        return availableCardSpaceInBytes - quotaLimitOfDedicatedSlotsInBytes;
    }

    /**
     * Available card space must already be set, for example through updateCardIssuerCard; with
     * assertions off, a null value fails on unboxing with NullPointerException.
     */
    private int getAvailableCardSpaceInBytes(CardIssuer cardIssuer) {
        final Integer availableCardSpaceInBytes = cardIssuer.getAvailableCardSpaceInBytes();
        assert availableCardSpaceInBytes != null;
        return availableCardSpaceInBytes;
    }

    private int getQuotaLimitOfDedicatedSlotsInBytes(CardIssuer cardIssuer) {
        // The repository supplies the summed quota of all the issuer's dedicated slots.
        return dedicatedSlotRepository.getQuotaLimitOfDedicatedSlotsInBytes(cardIssuer);
    }

    /**
     * Creates a new card issuer. If username and password values are not null, then user
     * data is set up from them, otherwise an empty user is used.
     */
    private CardIssuer createNewCardIssuer(String company, String email, @Nullable String username,
            @Nullable String password, CardIssuerRegistrationStatusEnum registrationStatus,
            @Nullable Long registrationConfirmedOn, @Nullable String ndefUrlToken) {

        // Together these two asserts require username and password to be either both null or both
        // non-null.
        assert (username == null) || (password != null);
        assert username != null || password == null;

        // Only the password is tested here; the asserts above tie the username to it.
        final User user = password == null ? User.newInstance() : UserBuilder.newInstance(username, password);
        // Every new issuer starts as EV2 without a shared-slot approval; the type can change later
        // only while card data is incomplete.
        final CardIssuer newCardIssuer = CardIssuer.builder()
                .company(company)
                .email(email)
                .user(user)
                .registrationStatus(registrationStatus)
                .registrationConfirmedOn(registrationConfirmedOn)
                .ndefUrlToken(ndefUrlToken)
                .cardType(CardTypeEnum.EV2)
                .hasSharedSlotApproval(false)
                .build();

        // The issuer is stored before any email is sent, so it exists even if notification fails.
        cardIssuerRepository.add(newCardIssuer);

        // For self-registered issuers the username is logged as null.
        LOGGER.info(
                "Created card issuer, company={}, email={}, username={}, " +
                        "iterations={}, registrationStatus={}",
                company,
                email,
                username,
                user.getIterations(),
                registrationStatus);
        return newCardIssuer;
    }

    /**
     * Like the other senders below, this one only logs the notifier's boolean result; a failed
     * send is not reported to callers.
     */
    private void sendEmailToNewCardIssuer(String email, String username, String password) {
        final String subject = "Your NXP MIFARE.net AppStore account has been created";
        // The plain username and password go into the message body.
        final String message = String.format(
                "Welcome to NXP MIFARE.net AppStore!\n\nYour username: %s\nYour password: %s",
                username, password);
        final boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to new card issuer, username={}, emailAddress={}", username, email);
        } else {
            LOGGER.error("Failed to send email to new card issuer, username={}, emailAddress={}", username, email);
        }
    }

    private void sendEmailToSelfRegisteredCardIssuer(String email) {
        final String subject = "Your NXP MIFARE.net AppStore account";
        final String message = "The creation of your NXP MIFARE.net AppStore account is in progress!\n";
        // The notifier's result goes only to the log.
        final boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to new card issuer, emailAddress={}", email);
        } else {
            LOGGER.error("Failed to send email to new card issuer, emailAddress={}", email);
        }
    }

    private void sendEmailToConfirmedCardIssuer(String email, String username, String password) {
        final String subject = "Your NXP MIFARE.net AppStore account has been approved";
        final String message = String.format(
                "Welcome to NXP MIFARE.net AppStore!\n\n" +
                "Your username: %s\nYour password: %s\n",
                username, password);
        // The notifier's result goes only to the log; the credentials just generated are not
        // resent if this fails.
        final boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to confirmed card issuer, username={}, emailAddress={}", username, email);
        } else {
            LOGGER.error("Failed to send email to confirmed card issuer, username={}, emailAddress={}", username, email);
        }
    }

    private void sendEmailToRejectedCardIssuer(String email) {
        final String subject = "Your NXP MIFARE.net account request was rejected";
        final String message = "Your NXP MIFARE.net account request was rejected.\n\n" +
                "For more information please contact the NXP MIFARE.net operator.";
        // The notifier's result goes only to the log; the issuer has already been removed at this
        // point.
        final boolean isSuccessful = emailNotifier.notify(email, subject, message);
        if (isSuccessful) {
            LOGGER.info("Successfully sent email to rejected card issuer, emailAddress={}", email);
        } else {
            LOGGER.error("Failed to send email to rejected card issuer, emailAddress={}", email);
        }
    }
}
