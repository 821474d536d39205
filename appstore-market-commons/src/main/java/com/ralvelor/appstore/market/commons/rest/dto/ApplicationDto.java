/*
 * Carries one application's data between the REST layer and the `Application` entity, and declares
 * the Bean Validation constraints that the validation interceptor checks when a parameter of this
 * type is marked `@Valid`. Instances come either from `newInstance`, which copies an entity field
 * by field through the `Builder`, or from the private no-arg constructor. Status is stored as the
 * enum constant's name and turned back into an enum on read. The preferred AID is stored as an
 * `Integer` but exposed as a hex string, with a JSON-ignored getter for the raw number.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ralvelor.appstore.common.util.AidUtils;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.market.commons.rest.dto.constraint.IsoFileId;
import com.ralvelor.appstore.market.commons.rest.dto.constraint.Logo;
import com.ralvelor.appstore.market.commons.rest.dto.constraint.ValidEnum;
import com.ralvelor.appstore.market.commons.rest.json.AidDeserializer;
import com.ralvelor.appstore.market.commons.rest.json.Base64StringDeserializer;
import com.ralvelor.appstore.market.commons.rest.json.IntegerDeserializer;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.URL;

public class ApplicationDto {
    /**
     * Application ID.
     */
    private long id;

    /**
     * Has no constraint, so any value, including null, passes validation.
     */
    private String appProviderName;

    /**
     * Application name.
     */
    @NotNull
    @Size(min = 1, max = 30)
    private String appName;

    /**
     * Description of an application.
     */
    @NotNull
    @Size(min = 1, max = 255)
    // trailing WS is allowed
    private String description;

    /**
     * URL of REST api of App Provider. This data is provided by App Provider to Appstore.
     */
    @URL
    @NotNull
    @NotEmpty
    private String appProviderPersoEndpointUrl;

    /**
     * 3-byte hex representation (6 characters) preferred AID for this application
     */
    @JsonDeserialize(using = AidDeserializer.class)
    private Integer preferredAid;


    /**
     * Number of (available) keys for this application, valid range is 1 to 14
     */
    @DecimalMin("1")
    @DecimalMax("14")
    @JsonDeserialize(using = IntegerDeserializer.class)
    private int numberOfKeys;

    /**
     * Approved quota limit for a given application, valid range is 0 to 1024
     */
    @DecimalMin("0")
    @DecimalMax("1024")
    private int quotaLimit;

    /**
     * Application DF name - 0 to 32 character hex-string
     */
    @Pattern(regexp = "([0-9a-fA-F][0-9a-fA-F]){0,16}")
    private String dfName;

    /**
     * Iso file ID - hex string (optional)
     */
    @IsoFileId
    private String isoFileId;

    /**
     * URL of REST api of App Provider. This data is provided by App Provider to Appstore.
     */
    @URL
    @NotEmpty
    @NotNull
    private String appProviderDeleteEndpointUrl;

    /**
     * Package name of the App Provider's Android app.
     */
    private String androidAppPackageName;

    @JsonDeserialize(using = Base64StringDeserializer.class)
    @Logo
    private byte[] logo;

    /**
     * Status of an application.
     */
    @NotEmpty
    @NotNull
    @ValidEnum(ApplicationStatusEnum.class)
    private String status;

    /**
     * Timestamp at which the app is or has been unpublished by its application provider.
     */
    private Long unpublishedOn;

    /**
     * A primitive, so it is false whenever the builder or deserialization does not set it.
     */
    @NotNull
    private boolean areShortFileIdsSupported;

    /**
     * Leaves every field at its default, with `status` null, so `getStatus` throws
     * `NullPointerException` until `status` is filled in some other way.
     */
    private ApplicationDto() {
    }

    /**
     * Copies the builder's values by reference, so the `logo` array is shared with the builder and
     * with any other DTO built from the same builder.
     */
    private ApplicationDto(Builder builder) {
        id = builder.id;
        appProviderName = builder.appProviderName;
        appName = builder.appName;
        description = builder.description;
        appProviderPersoEndpointUrl = builder.appProviderPersoEndpointUrl;
        preferredAid = builder.preferredAid;
        numberOfKeys = builder.numberOfKeys;
        quotaLimit = builder.quotaLimit;
        dfName = builder.dfName;
        isoFileId = builder.isoFileId;
        appProviderDeleteEndpointUrl = builder.appProviderDeleteEndpointUrl;
        logo = builder.logo;
        // Stores the enum as its name, so the builder's status must be set; a null status throws
        // `NullPointerException` here and `build()` fails.
        status = builder.status.name();
        unpublishedOn = builder.unpublishedOn;
        androidAppPackageName = builder.androidAppPackageName;
        areShortFileIdsSupported = builder.areShortFileIdsSupported;
    }

    /**
     * Maps the passed {@link Application} to the DTO.
     * 
     * @param application the {@link Application} that is to be mapped
     * @return the DTO of the application
     */
    public static ApplicationDto newInstance(final Application application) {
        // The application must not be null, because the first getter call would throw. Every
        // copied value goes through the matching builder setter, and `status` keeps the enum it is
        // given until the constructor turns it into a name.
        return builder()
                .id(application.getId())
                .appProviderName(application.getAppProviderName())
                .appName(application.getAppName())
                .description(application.getDescription())
                .appProviderPersoEndpointUrl(application.getAppProviderPersoEndpointUrl())
                .preferredAid(application.getPreferredAid())
                .numberOfKeys(application.getNumberOfKeys())
                .quotaLimit(application.getQuotaLimit())
                .dfName(application.getDfName())
                .isoFileId(application.getIsoFileId())
                .appProviderDeleteEndpointUrl(application.getAppProviderDeleteEndpointUrl())
                .logo(application.getLogo())
                .status(application.getStatus())
                .androidAppPackageName(application.getAndroidAppPackageName())
                .unpublishedOn(application.getUnpublishedOn())
                .areShortFileIdsSupported(application.getAreShortFileIdsSupported())
                .build();
    }

    /**
     * Defaults to 0 when the builder never sets an id.
     */
    public long getId() {
        return id;
    }

    public String getAppProviderName() {
        return appProviderName;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getAppProviderPersoEndpointUrl() {
        return appProviderPersoEndpointUrl;
    }

    /**
     * Converts the stored number through `AidUtils.asHexString` and returns null when no AID is
     * set, so JSON output shows the AID as text and not as a number.
     */
    public String getPreferredAid() {
        return preferredAid == null ? null : AidUtils.asHexString(preferredAid);
    }

    /**
     * @param preferredAid the preferred AID as int value
     */
    public void setPreferredAid(final int preferredAid) {
        // The int is boxed into the `Integer` field, so after this call `getPreferredAid` never
        // returns null.
        this.preferredAid = preferredAid;
    }

    @JsonIgnore
    public Integer getPreferredAidAsInt() {
        return preferredAid;
    }

    public int getNumberOfKeys() {
        return numberOfKeys;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public String getDfName() {
        return dfName;
    }

    public String getIsoFileId() {
        return isoFileId;
    }

    public String getAppProviderDeleteEndpointUrl() {
        return appProviderDeleteEndpointUrl;
    }

    public byte[] getLogo() {
        return logo;
    }

    public String getAndroidAppPackageName() {
        return androidAppPackageName;
    }

    /**
     * Rebuilds the enum from the stored name on each call; it throws `NullPointerException` for a
     * null name and `IllegalArgumentException` for a name that matches no constant.
     */
    public ApplicationStatusEnum getStatus() {
        return ApplicationStatusEnum.valueOf(status);
    }

    public Long getUnpublishedOn() {
        return unpublishedOn;
    }

    public boolean getAreShortFileIdsSupported() {
        return areShortFileIdsSupported;
    }

    /**
     * Each call returns a fresh builder whose fields start at 0, false or null.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Builds a one-line description of the fields; the logo bytes are left out.
        return new StringBuilder().append("ApplicationDto{")
                .append("appProviderName='")
                .append(appProviderName)
                .append('\'')
                .append(", id='")
                .append(id)
                .append('\'')
                .append(", appProviderName='")
                .append(appProviderName)
                .append('\'')
                .append(", appName='")
                .append(appName)
                .append('\'')
                .append(", description='")
                .append(description)
                .append('\'')
                .append(", appProviderPersoEndpointUrl='")
                .append(appProviderPersoEndpointUrl)
                .append('\'')
                .append(", preferredAid=")
                .append(preferredAid)
                .append(", numberOfKeys=")
                .append(numberOfKeys)
                .append(", quotaLimit=")
                .append(quotaLimit)
                .append(", dfName='")
                .append(dfName)
                .append('\'')
                .append(", isoFileId='")
                .append(isoFileId)
                .append('\'')
                .append(", appProviderDeleteEndpointUrl='")
                .append(appProviderDeleteEndpointUrl)
                .append('\'')
                .append(", androidAppPackageName='")
                .append(androidAppPackageName)
                .append('\'')
                .append(", status='")
                .append(status)
                .append('\'')
                .append(", unpublishedOn=")
                .append(unpublishedOn)
                .append(", areShortFileIdsSupported=")
                .append(areShortFileIdsSupported)
                .append('}')
                .toString();
    }

    /**
     * A mutable builder that keeps `status` as an enum until `build()` converts it. Calling
     * `build()` more than once gives separate DTOs with the same values.
     */
    public static final class Builder {
        private long id;
        private String appProviderName;
        private String appName;
        private String description;
        private String appProviderPersoEndpointUrl;
        private Integer preferredAid;
        private int numberOfKeys;
        private int quotaLimit;
        private String dfName;
        private String isoFileId;
        private String appProviderDeleteEndpointUrl;
        private byte[] logo;
        private ApplicationStatusEnum status;
        private String androidAppPackageName;
        private Long unpublishedOn;
        private boolean areShortFileIdsSupported;

        private Builder() {
        }

        public Builder id(long val) {
            id = val;
            return this;
        }

        public Builder appProviderName(String val) {
            appProviderName = val;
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

        public Builder appProviderPersoEndpointUrl(String val) {
            appProviderPersoEndpointUrl = val;
            return this;
        }

        public Builder preferredAid(Integer val) {
            preferredAid = val;
            return this;
        }

        public Builder numberOfKeys(int val) {
            numberOfKeys = val;
            return this;
        }

        public Builder quotaLimit(int val) {
            quotaLimit = val;
            return this;
        }

        public Builder dfName(String val) {
            dfName = val;
            return this;
        }

        public Builder isoFileId(String val) {
            isoFileId = val;
            return this;
        }

        public Builder appProviderDeleteEndpointUrl(String val) {
            appProviderDeleteEndpointUrl = val;
            return this;
        }

        public Builder logo(byte[] val) {
            logo = val;
            return this;
        }

        public Builder status(ApplicationStatusEnum val) {
            status = val;
            return this;
        }

        public Builder androidAppPackageName(String val) {
            androidAppPackageName = val;
            return this;
        }

        public Builder unpublishedOn(Long val) {
            unpublishedOn = val;
            return this;
        }

        public Builder areShortFileIdsSupported(boolean val) {
            areShortFileIdsSupported = val;
            return this;
        }

        /**
         * Requires `status` to be set, because the constructor calls `name()` on it.
         */
        public ApplicationDto build() {
            return new ApplicationDto(this);
        }
    }
}
