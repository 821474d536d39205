/*
 * Carries an application provider's profile, with its linked application as a nested
 * `ApplicationDto`, and declares size, pattern, URL and e-mail constraints for input validation.
 * The public constructor reads everything from an `ApplicationProvider` entity, including the
 * user's username and the application. The package-private no-arg constructor leaves every field
 * at its default. The object has getters only, so after construction its values are read, not
 * changed.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;
import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;

import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.URL;

public class ApplicationProviderDto {
    private long id;

    /**
     * When present, the name must be 1 to 128 characters long, so an empty string is rejected but
     * null is not.
     */
    @Size(min = 1, max = 128)
    private String name;

    @EmailRfc822
    @Size(max = 254)
    private String email;

    /**
     * 3 letter code ISO 3166-1 alpha-3. (international 3-letter country code)
     */
    @Size(min = 3, max = 3)
    private String countryIsoCode;

    /**
     * NAICS industry sector number.
     */
    @Size(max = 5)
    private String industrySectorNaicsNr;

    @URL
    private String linkedInUrl;

    /**
     * Requires a leading "+", one to three digits, then 2 to 20 digits that may each be followed
     * by spaces, and a final digit. For example, "+12 345 678" matches (1, then 2 to 7 in groups,
     * then 8). "+1234" is the shortest form, and "+123" fails for lack of a closing digit.
     */
    @Pattern(regexp = "^\\+[0-9]{1,3}([0-9] *){2,20}[0-9]$")
    private String phone;

    @URL
    private String homepage;

    /**
     * Name of company.
     */
    @Size(max = 64)
    private String addressName;

    /**
     * Street address of company.
     */
    @Size(max = 64)
    private String addressStreet;

    /**
     * Zip code and city name.
     */
    @Size(max = 64)
    private String addressZipCity;

    /**
     * Country name is differentiated from the 3-letter country code (countryIsoCode) by being a freeform text field.
     */
    @Size(max = 64)
    private String addressCountry;

    /**
     * Comes from the provider's linked user and has no validation constraint.
     */
    private String username;

    private ApplicationProviderRegistrationStatusEnum registrationStatus;

    private ApplicationDto application;

    ApplicationProviderDto() {
    }

    /**
     * The provider's user and application must both be non-null: `getUser().getUsername()`
     * dereferences the user, and `ApplicationDto.newInstance` dereferences the application.
     */
    public ApplicationProviderDto(final ApplicationProvider applicationProvider) {
        this.id = applicationProvider.getId();
        this.name = applicationProvider.getName();
        this.username = applicationProvider.getUser().getUsername();
        this.email = applicationProvider.getEmail();
        this.countryIsoCode = applicationProvider.getCountryIsoCode();
        this.industrySectorNaicsNr = applicationProvider.getIndustrySectorNaicsNr();
        this.linkedInUrl = applicationProvider.getLinkedInUrl();
        this.phone = applicationProvider.getPhone();
        this.homepage = applicationProvider.getHomepage();
        this.addressName = applicationProvider.getAddressName();
        this.addressStreet = applicationProvider.getAddressStreet();
        this.addressZipCity = applicationProvider.getAddressZipCity();
        this.addressCountry = applicationProvider.getAddressCountry();
        this.registrationStatus = applicationProvider.getRegistrationStatus();
        this.application = ApplicationDto.newInstance(applicationProvider.getApplication());
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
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

    public String getUsername() {
        return username;
    }

    public ApplicationProviderRegistrationStatusEnum getRegistrationStatus() {
        return registrationStatus;
    }

    public ApplicationDto getApplication() {
        return application;
    }

    @Override
    public String toString() {
        // `registrationStatus` is not included in this text.
        return new StringBuilder().append("ApplicationProviderDto{")
                .append("id=")
                .append(id)
                .append(", name='")
                .append(name)
                .append('\'')
                .append(", email='")
                .append(email)
                .append('\'')
                .append(", countryIsoCode='")
                .append(countryIsoCode)
                .append('\'')
                .append(", industrySectorNaicsNr='")
                .append(industrySectorNaicsNr)
                .append('\'')
                .append(", linkedInUrl='")
                .append(linkedInUrl)
                .append('\'')
                .append(", phone='")
                .append(phone)
                .append('\'')
                .append(", homepage='")
                .append(homepage)
                .append('\'')
                .append(", addressName='")
                .append(addressName)
                .append('\'')
                .append(", addressStreet='")
                .append(addressStreet)
                .append('\'')
                .append(", addressZipCity='")
                .append(addressZipCity)
                .append('\'')
                .append(", addressCountry='")
                .append(addressCountry)
                .append('\'')
                .append(", username='")
                .append(username)
                .append('\'')
                .append(", application=")
                .append(application)
                .append('}')
                .toString();
    }
}
