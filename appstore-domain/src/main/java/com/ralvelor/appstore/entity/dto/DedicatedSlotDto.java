/*
 * Immutable description of one dedicated slot as shown to a client: its quota, the application and
 * provider occupying it, an image, and whether it can be reused. Instances are made only through
 * the nested Builder. equals compares all six fields, while hashCode uses five of them, leaving
 * out imageUrl. That still keeps equal objects at equal hash codes.
 */
package com.ralvelor.appstore.entity.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class DedicatedSlotDto {
    private final int quotaLimit;
    private final String appName;
    private final String appProviderName;
    /**
     * Boxed, so a slot can carry no application id at all; equals compares it null-safely.
     */
    private final Long applicationId;
    private final boolean isReusable;
    private final String imageUrl;

    private DedicatedSlotDto(Builder builder) {
        quotaLimit = builder.quotaLimit;
        appName = builder.appName;
        appProviderName = builder.appProviderName;
        applicationId = builder.applicationId;
        isReusable = builder.isReusable;
        imageUrl = builder.imageUrl;
    }

    public int getQuotaLimit() {
        return quotaLimit;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppProviderName() {
        return appProviderName;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Keeps the JSON name isReusable instead of the reusable that Jackson would derive from the
     * getter.
     */
    @JsonProperty("isReusable")
    public boolean isReusable() {
        return isReusable;
    }

    /**
     * Uses Objects.equals for the nullable fields, so two slots with null names or ids compare as
     * equal rather than throwing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DedicatedSlotDto that = (DedicatedSlotDto) o;
        return getQuotaLimit() == that.getQuotaLimit() &&
                isReusable() == that.isReusable() &&
                Objects.equals(getAppName(), that.getAppName()) &&
                Objects.equals(getAppProviderName(), that.getAppProviderName()) &&
                Objects.equals(getImageUrl(), that.getImageUrl()) &&
                Objects.equals(getApplicationId(), that.getApplicationId());
    }

    /**
     * Omits imageUrl. Slots that differ only by image still hash alike, which is allowed, because
     * equal objects must share a hash but unequal ones need not differ.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getQuotaLimit(), getAppName(), getAppProviderName(), getApplicationId(), isReusable());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DedicatedSlotDto{");
        sb.append("quotaLimit=").append(quotaLimit);
        sb.append(", appName='").append(appName).append('\'');
        sb.append(", appProviderName='").append(appProviderName).append('\'');
        sb.append(", applicationId=").append(applicationId);
        sb.append(", isReusable=").append(isReusable);
        sb.append(", imageUrl=").append(imageUrl);
        sb.append('}');
        return sb.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Defaults are quota 0, not reusable, and null for every reference field; nothing is required
     * before build.
     */
    public static final class Builder {
        private int quotaLimit;
        private String appName;
        private String appProviderName;
        private Long applicationId;
        private boolean isReusable;
        private String imageUrl;

        private Builder() {
        }

        public Builder quotaLimit(int val) {
            quotaLimit = val;
            return this;
        }

        public Builder appName(String val) {
            appName = val;
            return this;
        }

        public Builder appProviderName(String val) {
            appProviderName = val;
            return this;
        }

        public Builder applicationId(Long val) {
            applicationId = val;
            return this;
        }

        public Builder isReusable(boolean val) {
            isReusable = val;
            return this;
        }

        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        /**
         * Returns a new instance each call; later builder changes do not reach objects already
         * built.
         */
        public DedicatedSlotDto build() {
            return new DedicatedSlotDto(this);
        }
    }
}
