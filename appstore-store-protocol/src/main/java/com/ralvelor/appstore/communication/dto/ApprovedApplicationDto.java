/*
 * Carries one approved application to the phone app: identity, display texts, provider endpoints,
 * package name and the slot approvals, plus a nullable installation-allowed flag. Instances are
 * made only through Builder, whose build() copies each builder field into the matching field. A
 * copied field is final and has only a getter, except the flag, which setInstallationAllowed may
 * change after construction. The test's names() helper shows the flag as null on installed
 * applications and as true or false on available ones.
 */
package com.ralvelor.appstore.communication.dto;

/**
 * An application approved for a card issuer, as the store sends it to the phone app. Only the
 * installation-allowed flag is mutable; it stays null until it is decided.
 */
public class ApprovedApplicationDto {
    private final long id;
    private final int aid;
    private final String appName;
    private final String description;
    private final String logoUrl;
    private final String appProviderName;
    private final String appProviderPersoEndpointUrl;
    private final String appProviderDeleteEndpointUrl;
    private final String androidAppPackageName;
    private final boolean isUnpublished;
    private final boolean isApprovedForSharedSlot;
    private final boolean isApprovedForDedicatedSlot;
    /**
     * A boxed Boolean with three states: null for undecided, then true or false once the store has
     * judged whether the application fits.
     */
    private Boolean isInstallationAllowed;

    /**
     * Copies every builder value, so changing the builder after build() leaves this object
     * unchanged.
     */
    private ApprovedApplicationDto(Builder builder) {
        id = builder.id;
        aid = builder.aid;
        appName = builder.appName;
        description = builder.description;
        logoUrl = builder.logoUrl;
        appProviderName = builder.appProviderName;
        appProviderPersoEndpointUrl = builder.appProviderPersoEndpointUrl;
        appProviderDeleteEndpointUrl = builder.appProviderDeleteEndpointUrl;
        androidAppPackageName = builder.androidAppPackageName;
        isUnpublished = builder.isUnpublished;
        isApprovedForSharedSlot = builder.isApprovedForSharedSlot;
        isApprovedForDedicatedSlot = builder.isApprovedForDedicatedSlot;
        isInstallationAllowed = builder.isInstallationAllowed;
    }

    public long getId() {
        return id;
    }

    public int getAid() {
        return aid;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getAppProviderName() {
        return appProviderName;
    }

    public String getAppProviderPersoEndpointUrl() {
        return appProviderPersoEndpointUrl;
    }

    public String getAppProviderDeleteEndpointUrl() {
        return appProviderDeleteEndpointUrl;
    }

    public String getAndroidAppPackageName() {
        return androidAppPackageName;
    }

    /**
     * Tests only for null; an empty package name counts as present.
     */
    public boolean hasAndroidAppPackageName() {
        return androidAppPackageName != null;
    }

    public boolean isUnpublished() {
        return isUnpublished;
    }

    public boolean isApprovedForSharedSlot() {
        return isApprovedForSharedSlot;
    }

    public boolean isApprovedForDedicatedSlot() {
        return isApprovedForDedicatedSlot;
    }

    public Boolean isInstallationAllowed() {
        return isInstallationAllowed;
    }

    /**
     * Takes a primitive, so through this setter the flag can move from null to a value but never
     * back to null.
     */
    public void setInstallationAllowed(boolean isInstallationAllowed) {
        this.isInstallationAllowed = isInstallationAllowed;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Prints every field, the flag included, and shows null values as the word null.
     */
    @Override
    public String toString() {
        return "ApprovedApplicationDto{" +
                "id=" + id +
                ", aid=" + aid +
                ", appName='" + appName + '\'' +
                ", description='" + description + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", appProviderName='" + appProviderName + '\'' +
                ", appProviderPersoEndpointUrl='" + appProviderPersoEndpointUrl + '\'' +
                ", appProviderDeleteEndpointUrl='" + appProviderDeleteEndpointUrl + '\'' +
                ", androidAppPackageName='" + androidAppPackageName + '\'' +
                ", isUnpublished=" + isUnpublished +
                ", isApprovedForSharedSlot=" + isApprovedForSharedSlot +
                ", isApprovedForDedicatedSlot=" + isApprovedForDedicatedSlot +
                ", isInstallationAllowed=" + isInstallationAllowed +
                '}';
    }

    /**
     * Unset fields keep Java defaults: 0 for id and aid, false for the three booleans, null for
     * the strings and the flag.
     */
    public static final class Builder {
        private long id;
        private int aid;
        private String appName;
        private String description;
        private String logoUrl;
        private String appProviderName;
        private String appProviderPersoEndpointUrl;
        private String appProviderDeleteEndpointUrl;
        private String androidAppPackageName;
        private boolean isUnpublished;
        private boolean isApprovedForSharedSlot;
        private boolean isApprovedForDedicatedSlot;
        private Boolean isInstallationAllowed;

        private Builder() {
        }

        public Builder id(long val) {
            id = val;
            return this;
        }

        public Builder aid(int val) {
            aid = val;
            return this;
        }

        public Builder appName(String val) {
            appName = val;
            return this;
        }

        public Builder description(String val) {
            description = val;
            return this;
        }

        public Builder logoUrl(String val) {
            logoUrl = val;
            return this;
        }

        public Builder appProviderName(String val) {
            appProviderName = val;
            return this;
        }

        public Builder appProviderPersoEndpointUrl(String val) {
            appProviderPersoEndpointUrl = val;
            return this;
        }

        public Builder appProviderDeleteEndpointUrl(String val) {
            appProviderDeleteEndpointUrl = val;
            return this;
        }

        public Builder androidAppPackageName(String val) {
            androidAppPackageName = val;
            return this;
        }

        public Builder isUnpublished(boolean val) {
            isUnpublished = val;
            return this;
        }

        public Builder isApprovedForSharedSlot(boolean val) {
            isApprovedForSharedSlot = val;
            return this;
        }

        public Builder isApprovedForDedicatedSlot(boolean val) {
            isApprovedForDedicatedSlot = val;
            return this;
        }

        /**
         * Accepts null, so a built instance can start with the flag undecided.
         */
        public Builder isInstallationAllowed(Boolean val) {
            isInstallationAllowed = val;
            return this;
        }

        /**
         * May be called repeatedly; each call gives a separate object with the builder's current
         * values.
         */
        public ApprovedApplicationDto build() {
            return new ApprovedApplicationDto(this);
        }
    }
}
