/*
 * Read-only view of a card issuer's company, contact and address data, together with whether it
 * has an approved application. Instances come only from the nested Builder. The logo URL is not
 * set by the caller: it is computed from the id each time id is set on the builder. The
 * installation count is not part of the builder at all; it stays null until
 * setNumberOfInstallations is called on the built object. A typical flow is therefore builder,
 * then id and the other setters, then build, then optionally the installation count.
 */
package com.ralvelor.appstore.entity.dto;

import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.entity.NumberOfCardsEnum;

public class CardIssuerApprovedApplicationDto {
    private final long id;
    private final String company;
    private final String email;
    private final String cardName;
    /**
     * Derived, never set directly. It holds whatever LogoUrlBuilder returned for the last id given
     * to the builder, or null if id was never called.
     */
    private final String logoUrl;
    private final NumberOfCardsEnum numberOfCards;
    private final String countryIsoCode;
    private final String industrySectorNaicsNr;
    private final String linkedInUrl;
    private final String phone;
    private final String homepage;
    private final String addressName;
    private final String addressStreet;
    private final String addressZipCity;
    private final String addressCountry;
    private final boolean hasApprovedApplication;
    /**
     * Non-final and absent from the builder, so it starts as null and can only be filled after
     * construction.
     */
    private Long numberOfInstallations;

    /**
     * Copies every builder field except the installation count, which has no builder counterpart
     * and so stays null here.
     */
    private CardIssuerApprovedApplicationDto(Builder builder) {
        id = builder.id;
        company = builder.company;
        email = builder.email;
        cardName = builder.cardName;
        logoUrl = builder.logoUrl;
        numberOfCards = builder.numberOfCards;
        countryIsoCode = builder.countryIsoCode;
        industrySectorNaicsNr = builder.industrySectorNaicsNr;
        linkedInUrl = builder.linkedInUrl;
        phone = builder.phone;
        homepage = builder.homepage;
        addressName = builder.addressName;
        addressStreet = builder.addressStreet;
        addressZipCity = builder.addressZipCity;
        addressCountry = builder.addressCountry;
        hasApprovedApplication = builder.hasApprovedApplication;
    }

    public long getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public String getCardName() {
        return cardName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public NumberOfCardsEnum getNumberOfCards() {
        return numberOfCards;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getIndustrySectorNaicsNr() {
        return industrySectorNaicsNr;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressZipCity() {
        return addressZipCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    /**
     * The extra "is" prefix comes from the boolean field name hasApprovedApplication, and
     * bean-style serializers take the property name from this getter.
     */
    public boolean isHasApprovedApplication() {
        return hasApprovedApplication;
    }

    public Long getNumberOfInstallations() {
        return numberOfInstallations;
    }

    /**
     * The only mutator on the built object. Later reads and toString reflect whatever was last
     * stored, including null.
     */
    public void setNumberOfInstallations(Long numberOfInstallations) {
        this.numberOfInstallations = numberOfInstallations;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Includes every field, the late-set installation count among them, so its output changes
     * after setNumberOfInstallations is called.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardIssuerApprovedApplicationDto{");
        sb.append("id=").append(id);
        sb.append(", company='").append(company).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append(", cardName='").append(cardName).append('\'');
        sb.append(", logoUrl='").append(logoUrl).append('\'');
        sb.append(", numberOfCards=").append(numberOfCards);
        sb.append(", countryIsoCode='").append(countryIsoCode).append('\'');
        sb.append(", industrySectorNaicsNr='").append(industrySectorNaicsNr).append('\'');
        sb.append(", linkedInUrl='").append(linkedInUrl).append('\'');
        sb.append(", phone='").append(phone).append('\'');
        sb.append(", homepage='").append(homepage).append('\'');
        sb.append(", addressName='").append(addressName).append('\'');
        sb.append(", addressStreet='").append(addressStreet).append('\'');
        sb.append(", addressZipCity='").append(addressZipCity).append('\'');
        sb.append(", addressCountry='").append(addressCountry).append('\'');
        sb.append(", hasApprovedApplication=").append(hasApprovedApplication);
        sb.append(", numberOfInstallations=").append(numberOfInstallations);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Unset fields stay null, apart from id, which defaults to 0, and hasApprovedApplication,
     * which defaults to false; build checks nothing.
     */
    public static final class Builder {
        private long id;
        private String company;
        private String email;
        private String cardName;
        private String logoUrl;
        private NumberOfCardsEnum numberOfCards;
        private String countryIsoCode;
        private String industrySectorNaicsNr;
        private String linkedInUrl;
        private String phone;
        private String homepage;
        private String addressName;
        private String addressStreet;
        private String addressZipCity;
        private String addressCountry;
        private boolean hasApprovedApplication;

        private Builder() {
        }

        /**
         * Setting the id also recomputes logoUrl. For example, id(5) followed by id(7) leaves the
         * URL built for 7, and a builder that never calls id keeps a null logo.
         */
        public Builder id(long val) {
            id = val;
            logoUrl = LogoUrlBuilder.buildCardIssuerCardLogoUrl(id);
            return this;
        }

        public Builder company(String val) {
            company = val;
            return this;
        }

        public Builder email(String val) {
            email = val;
            return this;
        }

        public Builder cardName(String val) {
            cardName = val;
            return this;
        }

        public Builder numberOfCards(NumberOfCardsEnum val) {
            numberOfCards = val;
            return this;
        }

        public Builder countryIsoCode(String val) {
            countryIsoCode = val;
            return this;
        }

        public Builder industrySectorNaicsNr(String val) {
            industrySectorNaicsNr = val;
            return this;
        }

        public Builder linkedInUrl(String val) {
            linkedInUrl = val;
            return this;
        }

        public Builder phone(String val) {
            phone = val;
            return this;
        }

        public Builder homepage(String val) {
            homepage = val;
            return this;
        }

        public Builder addressName(String val) {
            addressName = val;
            return this;
        }

        public Builder addressStreet(String val) {
            addressStreet = val;
            return this;
        }

        public Builder addressZipCity(String val) {
            addressZipCity = val;
            return this;
        }

        public Builder addressCountry(String val) {
            addressCountry = val;
            return this;
        }

        public Builder hasApprovedApplication(boolean val) {
            hasApprovedApplication = val;
            return this;
        }

        /**
         * Each call yields a fresh object whose installation count starts at null, whatever
         * earlier built objects were given.
         */
        public CardIssuerApprovedApplicationDto build() {
            return new CardIssuerApprovedApplicationDto(this);
        }
    }
}
