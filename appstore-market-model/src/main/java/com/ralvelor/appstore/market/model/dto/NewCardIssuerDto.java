/*
 * Carries a card issuer's id, company and email. It is built either empty through the no-arg
 * constructor or from an existing CardIssuer through newInstance. All fields are final and there
 * are no setters.
 */
package com.ralvelor.appstore.market.model.dto;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * Data Transfer Object for creating a new card issuer.
 */
public class NewCardIssuerDto {

    /**
     * Unlike the other two fields, the id has no validation constraints, and it stays null in the
     * no-arg form.
     */
    private final Long id;

    @NotEmpty
    @NotNull
    @Size(min = 1, max = 128)
    private final String company;

    @EmailRfc822
    @NotNull
    @NotEmpty
    @Size(min = 1, max = 254)
    private final String email;

    private NewCardIssuerDto(Long id, String company, String email) {
        this.id = id;
        this.company = company;
        this.email = email;
    }

    @SuppressWarnings("unused")
    NewCardIssuerDto() {
        this(null, null, null);
    }

    /**
     * Copies id, company and email from the entity. The id passes through a primitive long before
     * it is boxed into the Long field.
     */
    public static NewCardIssuerDto newInstance(CardIssuer cardIssuer) {
        long id = cardIssuer.getId();
        String company = cardIssuer.getCompany();
        String email = cardIssuer.getEmail();

        return new NewCardIssuerDto(id, company, email);
    }

    public Long getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "NewApplicationProviderDto{" +
                "id='" + id + '\'' +
                "company='" + company + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
