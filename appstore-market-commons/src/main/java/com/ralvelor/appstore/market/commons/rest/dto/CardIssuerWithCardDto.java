/*
 * Gives a read-only view of a CardIssuer entity together with its nested card DTO. newInstance
 * reads each entity field into a Builder and also builds the CardIssuerCardDto from the same
 * entity and the three store arguments. The private constructor then copies the builder's values,
 * turning the two enums into their constant names. All fields are final, so a built instance never
 * changes, but its card reference is shared with the builder.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerStatusEnum;
import com.ralvelor.appstore.entity.NumberOfCardsEnum;

public class CardIssuerWithCardDto
{
    /**
     * Stays boxed here, but the builder holds a primitive long, so an id that was never set shows
     * up as 0 and never as null.
     */
    private final Long id;
    private final String username;
    private final String company;
    private final String numberOfCards;
    private final String email;
    private final String countryIsoCode;
    private final String industrySectorNaicsNr;
    private final String linkedInUrl;
    private final String phone;
    private final String homepage;
    private final String addressName;
    private final String addressStreet;
    private final String addressZipCity;
    private final String addressCountry;
    private final String status;
    private final CardIssuerCardDto card;

    private CardIssuerWithCardDto(Builder builder)
    {
        id = builder.id;
        username = builder.username;
        company = builder.company;
        // Null-safe: a missing card count becomes null rather than failing, so "NONE"-style names
        // appear only when set.
        numberOfCards = builder.numberOfCards != null ? builder.numberOfCards.name() : null;
        email = builder.email;
        countryIsoCode = builder.countryIsoCode;
        industrySectorNaicsNr = builder.industrySectorNaicsNr;
        linkedInUrl = builder.linkedInUrl;
        phone = builder.phone;
        homepage = builder.homepage;
        addressName = builder.addressName;
        addressStreet = builder.addressStreet;
        addressZipCity = builder.addressZipCity;
        addressCountry = builder.addressCountry;
        // Unlike numberOfCards, this has no null check, so build() throws NullPointerException
        // when status was never set or was set to null.
        status = builder.status.name();
        card = builder.card;
    }

    /**
     * Calls getUser() on the entity, so that user must be present. The three store arguments go
     * only to CardIssuerCardDto.newInstance and are not kept on this object.
     */
    public static CardIssuerWithCardDto newInstance(CardIssuer cardIssuer, String storeDeploymentName, String storeServerName, Integer storeServerPort)
    {
        return CardIssuerWithCardDto.builder().id(cardIssuer.getId()).username(cardIssuer.getUser().getUsername())
                .company(cardIssuer.getCompany())
                .numberOfCards(cardIssuer.getNumberOfCards()).email(cardIssuer.getEmail())
                .countryIsoCode(cardIssuer.getCountryIsoCode())
                .industrySectorNaicsNr(cardIssuer.getIndustrySectorNaicsNr())
                .linkedInUrl(cardIssuer.getLinkedInUrl())
                .phone(cardIssuer.getPhone())
                .homepage(cardIssuer.getHomepage())
                .addressName(cardIssuer.getAddressName())
                .addressStreet(cardIssuer.getAddressStreet())
                .addressZipCity(cardIssuer.getAddressZipCity())
                .addressCountry(cardIssuer.getAddressCountry())
                .status(cardIssuer.getStatus())
                .card(CardIssuerCardDto.newInstance(cardIssuer, storeDeploymentName, storeServerName, storeServerPort)).build();
    }

    public Long getId()
    {
        return id;
    }

    public String getUsername()
    {
        return username;
    }

    public String getCompany()
    {
        return company;
    }

    public String getNumberOfCards()
    {
        return numberOfCards;
    }

    public String getEmail()
    {
        return email;
    }

    public String getCountryIsoCode()
    {
        return countryIsoCode;
    }

    public String getIndustrySectorNaicsNr()
    {
        return industrySectorNaicsNr;
    }

    public String getLinkedInUrl()
    {
        return linkedInUrl;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getHomepage()
    {
        return homepage;
    }

    public String getAddressName()
    {
        return addressName;
    }

    public String getAddressStreet()
    {
        return addressStreet;
    }

    public String getAddressZipCity()
    {
        return addressZipCity;
    }

    public String getAddressCountry()
    {
        return addressCountry;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Returns the same CardIssuerCardDto instance that was handed to the builder, not a copy.
     */
    public CardIssuerCardDto getCard()
    {
        return card;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    @Override
    public String toString()
    {
        // The card part shows whatever CardIssuerCardDto.toString produces.
        return "CardIssuerWithCardDto{" +
                "id=" + id +
                ", username='" + username + '\'' +
                ", company='" + company + '\'' +
                ", numberOfCards='" + numberOfCards + '\'' +
                ", email='" + email + '\'' +
                ", countryIsoCode='" + countryIsoCode + '\'' +
                ", industrySectorNaicsNr='" + industrySectorNaicsNr + '\'' +
                ", linkedInUrl='" + linkedInUrl + '\'' +
                ", phone='" + phone + '\'' +
                ", homepage='" + homepage + '\'' +
                ", addressName='" + addressName + '\'' +
                ", addressStreet='" + addressStreet + '\'' +
                ", addressZipCity='" + addressZipCity + '\'' +
                ", addressCountry='" + addressCountry + '\'' +
                ", status='" + status + '\'' +
                ", card=" + card +
                '}';
    }

    /**
     * A mutable collector in which each setter overwrites its field and returns the same builder
     * for chaining. Calling build() more than once yields separate DTOs that share the same card
     * object.
     */
    public static final class Builder
    {
        private long id;
        private String username;
        private String company;
        private NumberOfCardsEnum numberOfCards;
        private String email;
        private String countryIsoCode;
        private String industrySectorNaicsNr;
        private String linkedInUrl;
        private String phone;
        private String homepage;
        private String addressName;
        private String addressStreet;
        private String addressZipCity;
        private String addressCountry;
        private CardIssuerStatusEnum status;
        private CardIssuerCardDto card;

        /**
         * Private, so builder() is the only way to get an instance.
         */
        private Builder()
        {
        }

        public Builder id(long val)
        {
            id = val;
            return this;
        }

        public Builder username(String val)
        {
            username = val;
            return this;
        }

        public Builder company(String val)
        {
            company = val;
            return this;
        }

        public Builder email(String val)
        {
            email = val;
            return this;
        }

        public Builder numberOfCards(NumberOfCardsEnum val)
        {
            numberOfCards = val;
            return this;
        }

        public Builder countryIsoCode(String val)
        {
            countryIsoCode = val;
            return this;
        }

        public Builder industrySectorNaicsNr(String val)
        {
            industrySectorNaicsNr = val;
            return this;
        }

        public Builder linkedInUrl(String val)
        {
            linkedInUrl = val;
            return this;
        }

        public Builder phone(String val)
        {
            phone = val;
            return this;
        }

        public Builder homepage(String val)
        {
            homepage = val;
            return this;
        }

        public Builder addressName(String val)
        {
            addressName = val;
            return this;
        }

        public Builder addressStreet(String val)
        {
            addressStreet = val;
            return this;
        }

        public Builder addressZipCity(String val)
        {
            addressZipCity = val;
            return this;
        }

        public Builder addressCountry(String val)
        {
            addressCountry = val;
            return this;
        }

        public Builder status(CardIssuerStatusEnum val)
        {
            status = val;
            return this;
        }

        public Builder card(CardIssuerCardDto val)
        {
            card = val;
            return this;
        }

        /**
         * Runs the enum-to-name conversion in the constructor; see the status precondition above.
         */
        public CardIssuerWithCardDto build()
        {
            return new CardIssuerWithCardDto(this);
        }
    }
}
