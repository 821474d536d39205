/*
 * Persists one application of a provider: its card settings (AID, keys, quota, file ids, logo),
 * its approvals per card issuer, and a completeness flag that is not stored but is set by whoever
 * loads the entity. getStatus derives the shown state from that flag and the unpublish time. The
 * builder seeds only the provider link and the provider name, and setters fill everything else.
 * Equality rests on provider name, app name and preferred AID, not on the generated id.
 */
package com.ralvelor.appstore.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.TableGenerator;
import javax.persistence.Transient;

/**
 * An application of an application provider for DESFire cards. Whether its data is complete is
 * computed by the queries that load it and copied in; the status follows from it.
 */
@javax.persistence.Entity
public class Application extends AbstractEntity {

    /**
     * Filled by persistence from the table generator, so it is null until the entity is saved.
     */
    private Long id;

    /**
     * Owning side of the provider relation, which ApplicationProvider.getApplications maps back to
     * with mappedBy.
     */
    private ApplicationProvider applicationProvider;

    /**
     * A copy of the provider name held on the application itself. It takes part in equals and
     * hashCode, so it must be set before the application goes into a hash-based collection.
     */
    private String appProviderName;

    private String appName;

    private String description;

    private String appProviderPersoEndpointUrl;

    private String appProviderDeleteEndpointUrl;

    /**
     * Boxed, so null means no preferred AID, and null also takes part in equality.
     */
    private Integer preferredAid;

    /**
     * A primitive, so an application whose key count was never set reports 0.
     */
    private int numberOfKeys;

    private int quotaLimit;

    private String dfName;

    private String isoFileId;

    private byte[] logo;

    private String androidAppPackageName;

    private boolean areShortFileIdsSupported;

    private Long unpublishedOn;

    private KeyReference applicationMasterKey;

    private List<ApprovedApplication> approvedApplications = new ArrayList<>();

    /**
     * Not mapped, because its getter is transient. A freshly loaded instance has it false until a
     * caller sets it, so getStatus reports MISSING_DATA by default.
     */
    private boolean isApplicationDataComplete;

    Application() {
        // for hibernate
    }

    /**
     * Takes only the provider and its name from the builder. The approvals list starts empty from
     * its initializer, and the provider's own application list is left untouched.
     */
    private Application(Builder builder) {
        appProviderName = builder.appProviderName;
        applicationProvider = builder.applicationProvider;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Ids are drawn from a table generator in blocks of 50. The same generator name is also used
     * by ApprovedApplication.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    /**
     * Package-private, so code outside this package cannot assign an id.
     */
    void setId(Long id) {
        this.id = id;
    }

    @ManyToOne
    public ApplicationProvider getApplicationProvider() {
        return applicationProvider;
    }

    void setApplicationProvider(ApplicationProvider applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public String getAppProviderName() {
        return appProviderName;
    }

    public void setAppProviderName(String appProviderName) {
        this.appProviderName = appProviderName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppProviderPersoEndpointUrl() {
        return appProviderPersoEndpointUrl;
    }

    public void setAppProviderPersoEndpointUrl(String appProviderPersoEndpointUrl) {
        this.appProviderPersoEndpointUrl = appProviderPersoEndpointUrl;
    }

    public String getAppProviderDeleteEndpointUrl() {
        return appProviderDeleteEndpointUrl;
    }

    public void setAppProviderDeleteEndpointUrl(String appProviderDeleteEndpointUrl) {
        this.appProviderDeleteEndpointUrl = appProviderDeleteEndpointUrl;
    }

    public Integer getPreferredAid() {
        return preferredAid;
    }

    public void setPreferredAid(Integer preferredAid) {
        this.preferredAid = preferredAid;
    }

    public int getNumberOfKeys() {
        return numberOfKeys;
    }

    public void setNumberOfKeys(int numberOfKeys) {
        this.numberOfKeys = numberOfKeys;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public void setQuotaLimit(int quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    public String getDfName() {
        return dfName;
    }

    public void setDfName(String dfName) {
        this.dfName = dfName;
    }

    public String getIsoFileId() {
        return isoFileId;
    }

    public void setIsoFileId(String isoFileId) {
        this.isoFileId = isoFileId;
    }

    /**
     * Returns the stored array itself, so a caller that changes its bytes changes the entity.
     */
    public byte[] getLogo() {
        return logo;
    }

    public void setLogo(byte[] logo) {
        this.logo = logo;
    }

    public String getAndroidAppPackageName() {
        return androidAppPackageName;
    }

    public void setAndroidAppPackageName(String androidAppPackageName) {
        this.androidAppPackageName = androidAppPackageName;
    }

    public boolean getAreShortFileIdsSupported() {
        return areShortFileIdsSupported;
    }

    public void setAreShortFileIdsSupported(boolean areShortFileIdsSupported) {
        this.areShortFileIdsSupported = areShortFileIdsSupported;
    }

    /**
     * Epoch seconds at which the provider unpublished the application, null while published.
     */
    public Long getUnpublishedOn() {
        return unpublishedOn;
    }

    public void setUnpublishedOn(Long unpublishedOn) {
        this.unpublishedOn = unpublishedOn;
    }

    @ManyToOne
    public KeyReference getApplicationMasterKey() {
        return applicationMasterKey;
    }

    public void setApplicationMasterKey(KeyReference applicationMasterKey) {
        this.applicationMasterKey = applicationMasterKey;
    }

    public boolean hasApplicationMasterKey() {
        return applicationMasterKey != null;
    }

    /**
     * Inverse side of the relation: each approval owns the link through
     * ApprovedApplication.getApplication. Adding to this list alone therefore stores no relation.
     */
    @OneToMany(mappedBy = "application")
    public List<ApprovedApplication> getApprovedApplications() {
        return approvedApplications;
    }

    void setApprovedApplications(List<ApprovedApplication> approvedApplications) {
        this.approvedApplications = approvedApplications;
    }

    @Transient
    public boolean isApplicationDataComplete() {
        return isApplicationDataComplete;
    }

    /**
     * The value is not persisted, so it must be set again after each load for getStatus to be
     * meaningful.
     */
    public void setIsApplicationDataComplete(boolean isApplicationDataComplete) {
        this.isApplicationDataComplete = isApplicationDataComplete;
    }

    /**
     * MISSING_DATA while the data is incomplete, then UNPUBLISHED once unpublished, else PUBLISHED.
     */
    @Transient
    public ApplicationStatusEnum getStatus() {
        // Completeness is checked before publication, so an unpublished application with
        // incomplete data still reports MISSING_DATA.
        if (!isApplicationDataComplete) {
            return ApplicationStatusEnum.MISSING_DATA;
        }
        // With complete data, a null unpublishedOn gives PUBLISHED and any value gives
        // UNPUBLISHED.
        return unpublishedOn == null ? ApplicationStatusEnum.PUBLISHED : ApplicationStatusEnum.UNPUBLISHED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Application that = (Application) o;
        // The id and approvals are left out, so a new instance equals a saved one with the same
        // three values. Changing any of the three while the instance sits in a HashSet makes it
        // unfindable there.
        return Objects.equals(getAppProviderName(), that.getAppProviderName()) &&
                Objects.equals(getAppName(), that.getAppName()) &&
                Objects.equals(getPreferredAid(), that.getPreferredAid());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAppProviderName(), getAppName(), getPreferredAid());
    }

    @Override
    public String toString() {
        // Prints only scalar fields and leaves out the provider, the key and the approvals, so it
        // does not walk into related entities.
        return "Application{id=" + id + ", appProviderName=" + appProviderName + ", appName=" + appName
                + ", preferredAid=" + preferredAid + ", quotaLimit=" + quotaLimit + ", unpublishedOn=" + unpublishedOn
                + '}';
    }

    /**
     * Collects only the two provider fields; the rest of the application is filled by setters
     * after build.
     */
    public static final class Builder {
        private String appProviderName;
        private ApplicationProvider applicationProvider;

        private Builder() {
        }

        public Builder appProviderName(String val) {
            appProviderName = val;
            return this;
        }

        public Builder applicationProvider(ApplicationProvider val) {
            applicationProvider = val;
            return this;
        }

        public Application build() {
            return new Application(this);
        }
    }
}
