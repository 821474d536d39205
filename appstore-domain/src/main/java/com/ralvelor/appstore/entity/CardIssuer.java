/*
 * Persists a company that issues cards. It holds the registration and confirmation, the token from
 * its cards' NDEF URL, the card name and logo, an embedded Card with type and key references, the
 * free card space and the shared-slot settings. Two completeness flags are not stored; the loading
 * code sets them, and getStatus combines them with the confirmation state. Shared slots count as
 * enabled only when both settings are set and the slot count is positive; isSharedSlotAllowed then
 * compares an application's quota with the slot quota. markAsConfirmed assigns the user, token,
 * time and status in one call.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Transient;

/**
 * A company that hands out DESFire cards and decides which applications may be installed on them.
 * Whether its company data and its card data are complete is computed by the queries that load it
 * and copied in; its status follows from them.
 */
@javax.persistence.Entity
public class CardIssuer extends AbstractCompanyEntity {

    private String company;

    private NumberOfCardsEnum numberOfCards;

    private CardIssuerRegistrationStatusEnum registrationStatus;

    private Long registrationConfirmedOn;

    private String ndefUrlToken;

    private String cardName;

    private byte[] logo;

    /**
     * Created up front so the builder and setCardType can write the card type on a new issuer;
     * persistence may replace it through setCard.
     */
    private Card card = new Card();

    /**
     * Boxed, so null means the space has not been entered yet, which
     * isAvailableCardSpaceInBytesUnset reports.
     */
    private Integer availableCardSpaceInBytes;

    /**
     * Set and cleared together with the slot quota by updateSharedSlotSettings and
     * clearSharedSlotSettings.
     */
    private Integer numberOfSharedSlots;

    private Integer quotaLimitOfSharedSlot;

    /**
     * A primitive, so a new issuer has no shared-slot approval unless the builder sets it.
     */
    private boolean hasSharedSlotApproval;

    /**
     * Not stored. Like the card-data flag below, it is false until the loading code sets it.
     */
    private boolean isCardIssuerDataComplete;

    private boolean isCardDataComplete;

    CardIssuer() {
        // for hibernate
    }

    /**
     * The card type goes into the embedded card, and user and email go through the inherited
     * setters.
     */
    private CardIssuer(Builder builder) {
        setUser(builder.user);
        setEmail(builder.email);
        company = builder.company;
        registrationStatus = builder.registrationStatus;
        registrationConfirmedOn = builder.registrationConfirmedOn;
        ndefUrlToken = builder.ndefUrlToken;
        card.setCardType(builder.cardType);
        hasSharedSlotApproval = builder.hasSharedSlotApproval;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    @Enumerated(EnumType.STRING)
    public NumberOfCardsEnum getNumberOfCards() {
        return numberOfCards;
    }

    public void setNumberOfCards(NumberOfCardsEnum numberOfCards) {
        this.numberOfCards = numberOfCards;
    }

    @Enumerated(EnumType.STRING)
    public CardIssuerRegistrationStatusEnum getRegistrationStatus() {
        return registrationStatus;
    }

    void setRegistrationStatus(CardIssuerRegistrationStatusEnum registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    /**
     * Epoch seconds of the confirmation, null while unconfirmed.
     */
    public Long getRegistrationConfirmedOn() {
        return registrationConfirmedOn;
    }

    void setRegistrationConfirmedOn(Long registrationConfirmedOn) {
        this.registrationConfirmedOn = registrationConfirmedOn;
    }

    /**
     * The token in the NDEF URL of the issuer's cards, through which the store finds the issuer.
     */
    public String getNdefUrlToken() {
        return ndefUrlToken;
    }

    void setNdefUrlToken(String ndefUrlToken) {
        this.ndefUrlToken = ndefUrlToken;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    @Embedded
    public Card getCard() {
        return card;
    }

    void setCard(Card card) {
        this.card = card;
    }

    /**
     * Transient and delegated to the embedded card, so the card type is mapped only once, as a
     * column of the card.
     */
    @Transient
    public CardTypeEnum getCardType() {
        return card.getCardType();
    }

    public void setCardType(CardTypeEnum cardType) {
        card.setCardType(cardType);
    }

    /**
     * Whether the keys that the card type needs are not all set: the PICC master key for EV1, the
     * DAM keys for EV2.
     */
    public boolean areCardKeysNotSet() {
        // Any type other than EV1, including null, is checked against the three DAM keys. For
        // example, an EV2 card with the auth and MAC keys but no encryption key returns true.
        if (getCardType() == CardTypeEnum.EV1) {
            return card.getEv1MasterKeyRef() == null;
        }
        return card.getDamAuthKeyRef() == null || card.getDamMacKeyRef() == null || card.getDamEncKeyRef() == null;
    }

    public Integer getAvailableCardSpaceInBytes() {
        return availableCardSpaceInBytes;
    }

    public void setAvailableCardSpaceInBytes(Integer availableCardSpaceInBytes) {
        this.availableCardSpaceInBytes = availableCardSpaceInBytes;
    }

    @Transient
    public boolean isAvailableCardSpaceInBytesUnset() {
        return availableCardSpaceInBytes == null;
    }

    public Integer getNumberOfSharedSlots() {
        return numberOfSharedSlots;
    }

    void setNumberOfSharedSlots(Integer numberOfSharedSlots) {
        this.numberOfSharedSlots = numberOfSharedSlots;
    }

    public Integer getQuotaLimitOfSharedSlot() {
        return quotaLimitOfSharedSlot;
    }

    void setQuotaLimitOfSharedSlot(Integer quotaLimitOfSharedSlot) {
        this.quotaLimitOfSharedSlot = quotaLimitOfSharedSlot;
    }

    /**
     * The values are not checked. Storing 0 slots keeps the settings but makes
     * areSharedSlotsEnabled report false.
     */
    public void updateSharedSlotSettings(int numberOfSharedSlots, int quotaLimitOfSharedSlot) {
        this.numberOfSharedSlots = numberOfSharedSlots;
        this.quotaLimitOfSharedSlot = quotaLimitOfSharedSlot;
    }

    public void clearSharedSlotSettings() {
        this.numberOfSharedSlots = null;
        this.quotaLimitOfSharedSlot = null;
    }

    @Transient
    public boolean areSharedSlotsEnabled() {
        // The null checks run first, so unboxing never meets null. For example, 3 slots with quota
        // 100 is enabled, while 0 slots with quota 100, or 3 slots with a null quota, is not.
        return numberOfSharedSlots != null && quotaLimitOfSharedSlot != null && numberOfSharedSlots > 0;
    }

    /**
     * An application fits a shared slot when shared slots are enabled and its quota is not above
     * the quota of a shared slot.
     */
    public boolean isSharedSlotAllowed(int applicationQuotaLimit) {
        // The && stops before unboxing the slot quota when slots are disabled. With a slot quota
        // of 100, an application quota of 100 fits and 101 does not.
        return areSharedSlotsEnabled() && applicationQuotaLimit <= quotaLimitOfSharedSlot;
    }

    public boolean getHasSharedSlotApproval() {
        return hasSharedSlotApproval;
    }

    void setHasSharedSlotApproval(boolean hasSharedSlotApproval) {
        this.hasSharedSlotApproval = hasSharedSlotApproval;
    }

    /**
     * Only sets the flag to true; outside this package nothing can set it back.
     */
    public void markAsHasSharedSlotApproval() {
        this.hasSharedSlotApproval = true;
    }

    @Transient
    public boolean isConfirmed() {
        return registrationStatus == CardIssuerRegistrationStatusEnum.CONFIRMED;
    }

    /**
     * Also replaces the user. Through the inherited cascade with orphan removal, a previous user
     * is deleted on flush.
     */
    public void markAsConfirmed(User user, String ndefUrlToken, long registrationConfirmedOn) {
        setUser(user);
        this.ndefUrlToken = ndefUrlToken;
        this.registrationConfirmedOn = registrationConfirmedOn;
        this.registrationStatus = CardIssuerRegistrationStatusEnum.CONFIRMED;
    }

    @Transient
    public boolean isCardDataComplete() {
        return isCardDataComplete;
    }

    public void setIsCardDataComplete(boolean isCardDataComplete) {
        this.isCardDataComplete = isCardDataComplete;
    }

    public void setIsCardIssuerDataComplete(boolean isCardIssuerDataComplete) {
        this.isCardIssuerDataComplete = isCardIssuerDataComplete;
    }

    /**
     * UNCONFIRMED until confirmed, then MISSING_DATA while company or card data is incomplete,
     * else READY.
     */
    @Transient
    public CardIssuerStatusEnum getStatus() {
        // Confirmation is checked first, so an unconfirmed issuer reports UNCONFIRMED even when
        // its data is complete.
        if (!isConfirmed()) {
            return CardIssuerStatusEnum.UNCONFIRMED;
        }
        // Both flags must be true; for example, complete company data with incomplete card data
        // gives MISSING_DATA.
        return isCardIssuerDataComplete && isCardDataComplete ? CardIssuerStatusEnum.READY
                : CardIssuerStatusEnum.MISSING_DATA;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CardIssuer that = (CardIssuer) o;
        // Compares by company and email only, so the card, the settings and the id do not affect
        // equality.
        return Objects.equals(getCompany(), that.getCompany()) &&
                Objects.equals(getEmail(), that.getEmail());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCompany(), getEmail());
    }

    @Override
    public String toString() {
        // Reads the card type through the embedded card.
        return "CardIssuer{id=" + getId() + ", company=" + company + ", email=" + getEmail() + ", registrationStatus="
                + registrationStatus + ", cardType=" + getCardType() + '}';
    }

    /**
     * Carries only the registration fields, the card type and the approval flag; card keys, space
     * and slot settings are set after build.
     */
    public static final class Builder {
        private String company;
        private String email;
        private User user;
        private CardIssuerRegistrationStatusEnum registrationStatus;
        private Long registrationConfirmedOn;
        private String ndefUrlToken;
        private CardTypeEnum cardType;
        private boolean hasSharedSlotApproval;

        private Builder() {
        }

        public Builder company(String val) {
            company = val;
            return this;
        }

        public Builder email(String val) {
            email = val;
            return this;
        }

        public Builder user(User val) {
            user = val;
            return this;
        }

        public Builder registrationStatus(CardIssuerRegistrationStatusEnum val) {
            registrationStatus = val;
            return this;
        }

        public Builder registrationConfirmedOn(Long val) {
            registrationConfirmedOn = val;
            return this;
        }

        public Builder ndefUrlToken(String val) {
            ndefUrlToken = val;
            return this;
        }

        public Builder cardType(CardTypeEnum val) {
            cardType = val;
            return this;
        }

        public Builder hasSharedSlotApproval(boolean val) {
            hasSharedSlotApproval = val;
            return this;
        }

        public CardIssuer build() {
            return new CardIssuer(this);
        }
    }
}
