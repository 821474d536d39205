/*
 * Carries the name and email submitted for a new application provider. It has no setters and no
 * constructor arguments, so values reach the fields only by reflection. The constraint annotations
 * take effect only when a Bean Validation validator is run on the object.
 */
package com.ralvelor.appstore.market.model.dto;

import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Data Transfer Object for creating a new application provider.
 */
public class NewApplicationProviderDto {

    /**
     * Validation rejects null, an empty string, and any name longer than 128 characters.
     */
    @NotEmpty
    @NotNull
    @Size(min = 1, max = 128)
    private String appProviderName;

    /**
     * On top of the RFC 822 format check, the address is limited to 1 to 254 characters.
     */
    @EmailRfc822
    @NotNull
    @NotEmpty
    @Size(min = 1, max = 254)
    private String email;

    public String getAppProviderName() {
        return appProviderName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "NewApplicationProviderDto{" +
                "appProviderName='" + appProviderName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
