/*
 * Adds company contact data and a postal address to an account holder, as plain string properties
 * with getters and setters. As a mapped superclass it has no table of its own, and its fields
 * become columns of each entity that extends it. Nothing here checks the format of any value.
 */
package com.ralvelor.appstore.entity;

import javax.persistence.MappedSuperclass;

/**
 * An account holder that is a company: its contact data and address.
 */
@MappedSuperclass
public abstract class AbstractCompanyEntity extends AbstractStrongEntity {

    /**
     * Held separately from the address country below, so the two can differ.
     */
    private String countryIsoCode;

    /**
     * Kept as a string, so any leading zeros or formatting are stored exactly as entered.
     */
    private String industrySectorNaicsNr;

    private String linkedInUrl;

    private String phone;

    private String homepage;

    private String addressName;

    private String addressStreet;

    /**
     * Postal code and city share this one field.
     */
    private String addressZipCity;

    private String addressCountry;

    /**
     * The id of this hierarchy is mapped on its getter, so persistence reads and writes each field
     * through its getter and setter pair. Renaming a property therefore also renames its default
     * column.
     */
    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public void setCountryIsoCode(String countryIsoCode) {
        this.countryIsoCode = countryIsoCode;
    }

    public String getIndustrySectorNaicsNr() {
        return industrySectorNaicsNr;
    }

    public void setIndustrySectorNaicsNr(String industrySectorNaicsNr) {
        this.industrySectorNaicsNr = industrySectorNaicsNr;
    }

    public String getLinkedInUrl() {
        return linkedInUrl;
    }

    public void setLinkedInUrl(String linkedInUrl) {
        this.linkedInUrl = linkedInUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressZipCity() {
        return addressZipCity;
    }

    public void setAddressZipCity(String addressZipCity) {
        this.addressZipCity = addressZipCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }
}
