/*
 * Holds a card's state as the store reports it, built through Builder with each part boxed or a
 * reference so that a missing part can be null. Each has method compares its field with null, so
 * an empty list or an empty string still counts as present. The test reads the two application
 * lists, both byte sizes and the issuer card type from a successful card-state reply.
 */
package com.ralvelor.appstore.communication.dto.message;

import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;

import java.util.List;

/**
 * The applications installed on a card and those available for it, with the card's storage size,
 * free memory and issuer data. Converted from a message, absent lists are empty, absent sizes 0 and
 * absent strings ""; only an absent card type is null. Every part of the empty instance is null.
 */
public class CardStateResponseDto {

    /**
     * The issuer's configured card type; the test expects EV2 for an issuer set up with "EV2".
     */
    public enum CardTypeEnum {
        EV1, EV2
    }

    private final List<ApprovedApplicationDto> installedApplications;
    private final List<ApprovedApplicationDto> availableApplications;
    /**
     * Boxed so an unset size stays null rather than 0; the test compares them with Integer values
     * such as 2560 and 2048.
     */
    private final Integer storageSizeInBytes;
    private final Integer freeMemoryInBytes;
    private final String cardIssuerLogoUrl;
    private final String cardIssuerCardName;
    private final CardTypeEnum cardIssuerCardType;

    private CardStateResponseDto(Builder builder) {
        installedApplications = builder.installedApplications;
        availableApplications = builder.availableApplications;
        storageSizeInBytes = builder.storageSizeInBytes;
        freeMemoryInBytes = builder.freeMemoryInBytes;
        cardIssuerLogoUrl = builder.cardIssuerLogoUrl;
        cardIssuerCardName = builder.cardIssuerCardName;
        cardIssuerCardType = builder.cardIssuerCardType;
    }

    /**
     * Carries nothing; the reply to a request that failed.
     */
    public static CardStateResponseDto newEmptyInstance() {
        // A builder with no setters called leaves every field null, so every has method returns
        // false.
        return builder().build();
    }

    public List<ApprovedApplicationDto> getInstalledApplications() {
        return installedApplications;
    }

    /**
     * Only null means absent; an empty list, as on a card with nothing installed, counts as
     * present.
     */
    public boolean hasInstalledApplications() {
        return installedApplications != null;
    }

    public List<ApprovedApplicationDto> getAvailableApplications() {
        return availableApplications;
    }

    public boolean hasAvailableApplications() {
        return availableApplications != null;
    }

    public Integer getStorageSizeInBytes() {
        return storageSizeInBytes;
    }

    public boolean hasStorageSizeInBytes() {
        return storageSizeInBytes != null;
    }

    public Integer getFreeMemoryInBytes() {
        return freeMemoryInBytes;
    }

    public boolean hasFreeMemoryInBytes() {
        return freeMemoryInBytes != null;
    }

    public String getCardIssuerLogoUrl() {
        return cardIssuerLogoUrl;
    }

    public boolean hasCardIssuerLogoUrl() {
        return cardIssuerLogoUrl != null;
    }

    public String getCardIssuerCardName() {
        return cardIssuerCardName;
    }

    public boolean hasCardIssuerCardName() {
        return cardIssuerCardName != null;
    }

    public CardTypeEnum getCardIssuerCardType() {
        return cardIssuerCardType;
    }

    public boolean hasCardIssuerCardType() {
        return cardIssuerCardType != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "CardStateResponseDto{installedApplications=" + installedApplications
                + ", availableApplications=" + availableApplications + ", storageSizeInBytes=" + storageSizeInBytes
                + ", freeMemoryInBytes=" + freeMemoryInBytes + ", cardIssuerLogoUrl='" + cardIssuerLogoUrl + '\''
                + ", cardIssuerCardName='" + cardIssuerCardName + '\'' + ", cardIssuerCardType="
                + cardIssuerCardType + '}';
    }

    /**
     * All fields start null, so build() with no setters yields the same result as
     * newEmptyInstance().
     */
    public static final class Builder {
        private List<ApprovedApplicationDto> installedApplications;
        private List<ApprovedApplicationDto> availableApplications;
        private Integer storageSizeInBytes;
        private Integer freeMemoryInBytes;
        private String cardIssuerLogoUrl;
        private String cardIssuerCardName;
        private CardTypeEnum cardIssuerCardType;

        private Builder() {
        }

        public Builder installedApplications(List<ApprovedApplicationDto> val) {
            installedApplications = val;
            return this;
        }

        public Builder availableApplications(List<ApprovedApplicationDto> val) {
            availableApplications = val;
            return this;
        }

        public Builder storageSizeInBytes(Integer val) {
            storageSizeInBytes = val;
            return this;
        }

        public Builder freeMemoryInBytes(Integer val) {
            freeMemoryInBytes = val;
            return this;
        }

        public Builder cardIssuerLogoUrl(String val) {
            cardIssuerLogoUrl = val;
            return this;
        }

        public Builder cardIssuerCardName(String val) {
            cardIssuerCardName = val;
            return this;
        }

        public Builder cardIssuerCardType(CardTypeEnum val) {
            cardIssuerCardType = val;
            return this;
        }

        public CardStateResponseDto build() {
            return new CardStateResponseDto(this);
        }
    }
}
