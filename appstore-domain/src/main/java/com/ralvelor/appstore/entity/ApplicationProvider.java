/*
 * Persists a company that offers applications: its name, registration state and confirmation time,
 * on top of the inherited company and account fields. The applications are mapped as a list, but
 * getApplication and setApplication treat it as holding one. setApplication replaces the list's
 * content, and because the list cascades all operations with orphan removal, a replaced
 * application is deleted when the change is flushed. markAsConfirmed moves the registration to
 * confirmed and records the time.
 */
package com.ralvelor.appstore.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

/**
 * A company that offers an application for DESFire cards. It has one application, kept in the
 * mapped list of its applications.
 */
@javax.persistence.Entity
public class ApplicationProvider extends AbstractCompanyEntity {

    private String name;

    private ApplicationProviderRegistrationStatusEnum registrationStatus;

    private Long registrationConfirmedOn;

    /**
     * Starts empty, so getApplication on a new provider returns null instead of failing.
     */
    private List<Application> applications = new ArrayList<>();

    ApplicationProvider() {
        // for hibernate
    }

    /**
     * User and email go through the inherited setters because those fields are private to the
     * superclass.
     */
    private ApplicationProvider(Builder builder) {
        setUser(builder.user);
        setEmail(builder.email);
        name = builder.name;
        registrationStatus = builder.registrationStatus;
        registrationConfirmedOn = builder.registrationConfirmedOn;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stored as the constant's name, so renaming a constant leaves rows that were already stored
     * unreadable as that value.
     */
    @Enumerated(EnumType.STRING)
    public ApplicationProviderRegistrationStatusEnum getRegistrationStatus() {
        return registrationStatus;
    }

    void setRegistrationStatus(ApplicationProviderRegistrationStatusEnum registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    /**
     * Epoch seconds of the confirmation, null while unconfirmed.
     */
    public Long getRegistrationConfirmedOn() {
        return registrationConfirmedOn;
    }

    void setRegistrationConfirmedOn(Long registrationConfirmedOn) {
        this.registrationConfirmedOn = registrationConfirmedOn;
    }

    /**
     * Saving or deleting the provider saves or deletes its applications, and an application
     * removed from this list is deleted as an orphan.
     */
    @OneToMany(mappedBy = "applicationProvider", cascade = CascadeType.ALL, orphanRemoval = true)
    public List<Application> getApplications() {
        return applications;
    }

    void setApplications(List<Application> applications) {
        this.applications = applications;
    }

    /**
     * @return the provider's application, null when it has none
     */
    @Transient
    public Application getApplication() {
        // Returns the first element; if the list ever holds more than one, the others are not seen
        // here.
        return applications.isEmpty() ? null : applications.get(0);
    }

    /**
     * Clearing and then adding leaves exactly one element. Passing null leaves a single null
     * element, which getApplication then returns. This does not set the application's provider,
     * which is the owning side, so the application must already point at this provider for the
     * link to be stored.
     */
    public void setApplication(Application application) {
        applications.clear();
        applications.add(application);
    }

    @Transient
    public boolean isConfirmed() {
        return registrationStatus == ApplicationProviderRegistrationStatusEnum.CONFIRMED;
    }

    /**
     * Sets status and time together, so isConfirmed and getRegistrationConfirmedOn agree. An
     * earlier confirmation is simply overwritten.
     */
    public void markAsConfirmed(long registrationConfirmedOn) {
        this.registrationStatus = ApplicationProviderRegistrationStatusEnum.CONFIRMED;
        this.registrationConfirmedOn = registrationConfirmedOn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationProvider that = (ApplicationProvider) o;
        // Compares by name and email only, so a provider's applications and id do not affect
        // equality.
        return Objects.equals(getName(), that.getName()) &&
                Objects.equals(getEmail(), that.getEmail());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getName(), getEmail());
    }

    @Override
    public String toString() {
        // Leaves out the applications so printing does not walk the list.
        return "ApplicationProvider{id=" + getId() + ", name=" + name + ", email=" + getEmail()
                + ", registrationStatus=" + registrationStatus + '}';
    }

    public static final class Builder {
        private User user;
        private String name;
        private String email;
        private ApplicationProviderRegistrationStatusEnum registrationStatus;
        private Long registrationConfirmedOn;

        private Builder() {
        }

        public Builder user(User val) {
            user = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder email(String val) {
            email = val;
            return this;
        }

        public Builder registrationStatus(ApplicationProviderRegistrationStatusEnum val) {
            registrationStatus = val;
            return this;
        }

        public Builder registrationConfirmedOn(Long val) {
            registrationConfirmedOn = val;
            return this;
        }

        public ApplicationProvider build() {
            return new ApplicationProvider(this);
        }
    }
}
