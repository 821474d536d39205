/*
 * Carries the card issuer details sent in by a client, with Bean Validation constraints on each
 * field and read-only getters. The card count is kept as text so that the @ValidEnum check can
 * reject an unknown name before anything converts it. getNumberOfCardsAsEnum then turns that text
 * into NumberOfCardsEnum, so it should only be called on an instance that has passed validation.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.ralvelor.appstore.entity.NumberOfCardsEnum;
import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;
import com.ralvelor.appstore.market.commons.rest.dto.constraint.ValidEnum;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.URL;

/**
 * Data Transfer Object for {@link com.ralvelor.appstore.entity.CardIssuer}
 */
public class CardIssuerDto
{

    @Size(max = 128)
    @NotEmpty
    @NotNull
    private String company;

    /**
     * Must be the exact name of a NumberOfCardsEnum constant, so the later valueOf call can
     * succeed.
     */
    @ValidEnum(value = NumberOfCardsEnum.class)
    @NotEmpty
    @NotNull
    private String numberOfCards;

    /**
     * Required and must pass the RFC 822 check, with at most 254 characters.
     */
    @EmailRfc822
    @NotEmpty
    @NotNull
    @Size(min = 1, max = 254)
    private String email;

    @Size(min = 3, max = 3)
    private String countryIsoCode;

    /**
     * an NAICS Industry Sector number has at most 5 digits
     *
     */
    @Size(max = 5)
    private String industrySectorNaicsNr;

    @URL
    private String linkedInUrl;

    /**
     * Requires a leading plus sign, then one to three digits, then 2 to 20 digits that may each be
     * followed by spaces, then a final digit. A space may not follow the plus sign directly or end
     * the number. "+1234" is the shortest match; "+41 44 123 45 67" also matches.
     */
    @Pattern(regexp="^\\+[0-9]{1,3}([0-9] *){2,20}[0-9]$")
    private String phone;

    @URL
    private String homepage;

    @Size(max = 64)
    private String addressName;

    @Size(max = 64)
    private String addressStreet;

    @Size(max = 64)
    private String addressZipCity;

    @Size(max = 64)
    private String addressCountry;

    public String getCompany()
    {
        return company;
    }

    public NumberOfCardsEnum getNumberOfCardsAsEnum()
    {
        // Enum valueOf throws IllegalArgumentException for a name it does not know and
        // NullPointerException for null, so validation must run first.
        return NumberOfCardsEnum.valueOf(this.numberOfCards);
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

    @Override
    public String toString()
    {
        // The output includes the email and phone values as they stand.
        return "CardIssuerDto{" +
                "company='" + company + '\'' +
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
                '}';
    }
}
