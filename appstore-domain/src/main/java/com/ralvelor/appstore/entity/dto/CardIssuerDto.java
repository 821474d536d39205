/*
 * Validated carrier for a card issuer's id, company and email, built from a CardIssuer entity or
 * by the no-argument constructor used for deserialization. The company must be 1 to 128
 * characters. The email must be non-empty, at most 254 characters, and pass the RFC 822 check.
 */
package com.ralvelor.appstore.entity.dto;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

public class CardIssuerDto {
    /**
     * Boxed, so it can hold null, which the no-argument constructor sets.
     */
    private final Long id;

    /**
     * Size with min 1 also rejects an empty string, even without NotEmpty.
     */
    @NotNull
    @Size(min=1, max=128)
    private final String company;

    @EmailRfc822
    @NotNull
    @NotEmpty
    @Size(min=1, max=254)
    private final String email;

    private CardIssuerDto(Long id, String company, String email) {
        this.id = id;
        this.company = company;
        this.email = email;
    }

    // Needed by Jackson
    CardIssuerDto() {
        // Leaves every field null, so calling getId on such an instance unboxes null and throws
        // NullPointerException.
        this(null, null, null);
    }

    /**
     * Reads id, company and email from the entity; a null entity causes a NullPointerException on
     * the first getter call.
     */
    public static CardIssuerDto newInstance(CardIssuer cardIssuer) {
        return new CardIssuerDto(cardIssuer.getId(), cardIssuer.getCompany(), cardIssuer.getEmail());
    }

    /**
     * Unboxes the Long field into a primitive, so a null id throws instead of returning a value.
     */
    public long getId() {
        return id;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Prints company and email only; the id is left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CardIssuerDto{");
        sb.append("company='").append(company).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
