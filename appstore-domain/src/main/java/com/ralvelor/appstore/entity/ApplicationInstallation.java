/*
 * A persistent record that one application was installed for one card issuer at a given
 * installedOn value. Mapping annotations sit on the getters, so the provider reads and writes
 * state through them and the package-private setters. Callers create instances through the two
 * factories, and the private constructor stores the fields unchanged. Equality and hashing use
 * application, issuer and installedOn but not the generated id, so a new instance and its
 * persisted copy compare equal.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

@javax.persistence.Entity
public class ApplicationInstallation implements Entity {

    private Long id;

    private Application application;

    private CardIssuer cardIssuer;

    private long installedOn;

    /**
     * A null id tells the provider the row is new, so the table generator assigns one on persist.
     */
    private ApplicationInstallation(@Nullable Long id, Application application, CardIssuer cardIssuer, long installedOn) {
        this.id = id;
        this.application = application;
        this.cardIssuer = cardIssuer;
        this.installedOn = installedOn;
    }

    /**
     * Required for hibernate
     */
    ApplicationInstallation() {
    }

    public static ApplicationInstallation newInstance(Application application, CardIssuer cardIssuer, long installedOn) {
        return new ApplicationInstallation(null, application, cardIssuer, installedOn);
    }

    /**
     * Fixes the id up front, so the instance already has an identity and no generated id is
     * needed.
     */
    public static ApplicationInstallation newTestInstance(long id, Application application, CardIssuer cardIssuer, long installedOn) {
        return new ApplicationInstallation(id, application, cardIssuer, installedOn);
    }

    /**
     * Ids come from the table-backed generator SEQUENCE_STORE, which reserves blocks of 50 per
     * table access; DedicatedSlot and ReportLog declare the same generator name.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    @ManyToOne
    public Application getApplication() {
        return application;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    @ManyToOne
    public CardIssuer getCardIssuer() {
        return cardIssuer;
    }

    void setCardIssuer(CardIssuer cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    @Column
    public long getInstalledOn() {
        return installedOn;
    }

    void setInstalledOn(long installedOn) {
        this.installedOn = installedOn;
    }

    /**
     * Two installations of the same application for the same issuer with equal installedOn values
     * count as one element in a hash set, whatever their ids.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationInstallation that = (ApplicationInstallation) o;
        return Objects.equals(getInstalledOn(), that.getInstalledOn()) &&
                Objects.equals(getApplication(), that.getApplication()) &&
                Objects.equals(getCardIssuer(), that.getCardIssuer());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getApplication(), getCardIssuer(), getInstalledOn());
    }

    @Override
    public String toString() {
        // The id is left out, so unsaved and saved copies print the same text.
        return "ApplicationInstallation{" +
                "application=" + application +
                ", cardIssuer=" + cardIssuer +
                ", installedOn=" + installedOn +
                '}';
    }
}
