/*
 * Validated, read-only carrier for an application provider's id, name and email. It is created
 * through newInstance or by the package-private no-argument constructor used for deserialization.
 */
package com.ralvelor.appstore.entity.dto;

import com.ralvelor.appstore.entity.dto.constraint.EmailRfc822;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

public class ApplicationProviderStubDto {
    private final long id;

    @NotNull
    @NotEmpty
    private final String appProviderName;

    /**
     * Bean Validation rejects null, empty or longer-than-254-character values, and applies the
     * custom RFC 822 email check.
     */
    @EmailRfc822
    @NotNull
    @NotEmpty
    @Size(min=1, max=254)
    private final String email;

    private ApplicationProviderStubDto(long id, String appProviderName, String email) {
        this.id = id;
        this.appProviderName = appProviderName;
        this.email = email;
    }

    // Needed by Jackson
    ApplicationProviderStubDto() {
        // Starts with id -1 and a null name and email, which the NotNull constraints would reject
        // until real values are filled in.
        this(-1L, null, null);
    }

    public static ApplicationProviderStubDto newInstance(long id, String appProviderName, String email) {
        return new ApplicationProviderStubDto(id, appProviderName, email);
    }

    public long getId() {
        return id;
    }

    public String getAppProviderName() {
        return appProviderName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Prints only the name and email, under the label ApplicationProviderDto, and omits the id.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ApplicationProviderDto{");
        sb.append("appProviderName='").append(appProviderName).append('\'');
        sb.append(", email='").append(email).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
