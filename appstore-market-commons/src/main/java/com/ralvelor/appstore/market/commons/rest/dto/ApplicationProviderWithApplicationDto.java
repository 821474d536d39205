/*
 * Combines a provider's id and e-mail with its application, mapped through
 * `ApplicationDto.newInstance`, into an immutable response object whose only entry point is the
 * static factory.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationProvider;

public class ApplicationProviderWithApplicationDto {
    private final long id;
    private final String appProviderName;
    private final String email;

    private final ApplicationDto application;

    private ApplicationProviderWithApplicationDto(long id, String appProviderName, String email,
            ApplicationDto application) {
        this.id = id;
        this.appProviderName = appProviderName;
        this.email = email;
        this.application = application;
    }

    /**
     * The provider must have a non-null application. The provider name is taken from the
     * application's `appProviderName`, not from the provider entity, while the id and e-mail come
     * from the provider.
     */
    public static ApplicationProviderWithApplicationDto newInstance(final ApplicationProvider applicationProvider) {

        final Application application = applicationProvider.getApplication();
        final ApplicationDto applicationDto = ApplicationDto.newInstance(application);

        return new ApplicationProviderWithApplicationDto(applicationProvider.getId(), application.getAppProviderName(),
                applicationProvider.getEmail(), applicationDto);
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

    public ApplicationDto getApplication() {
        return application;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("ApplicationProviderWithApplicationDto{")
                .append("id=")
                .append(id)
                .append(", appProviderName='")
                .append(appProviderName)
                .append('\'')
                .append(", email='")
                .append(email)
                .append('\'')
                .append(", application=")
                .append(application)
                .append('}')
                .toString();
    }
}
