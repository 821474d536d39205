/*
 * Immutable snapshot of one application as the store presents it, assembled only through the
 * nested Builder. The private constructor copies each builder field once, so a built object does
 * not change when the builder is changed later. The one exception is approvalOptions, which can be
 * replaced after build through its setter. Any field the caller never sets stays at its Java
 * default: 0 for the id and quota limit, null for everything else.
 */
package com.ralvelor.appstore.entity.dto;

import com.ralvelor.appstore.entity.ApprovalTypeEnum;

public class ApplicationDto {
    private final long id;
    private final String applicationName;
    private final String company;
    private final String imageUrl;
    private final String shortDescription;
    private final ApplicationApprovalStateEnum state;
    /**
     * The only non-final field, so approval options can be attached or swapped after the object is
     * built.
     */
    private ApprovalOptions approvalOptions;
    private final ApprovalTypeEnum approvalType;
    private final int applicationQuotaLimit;
    /**
     * Boxed, so null can mean no count was supplied, unlike the primitive quota limit, which
     * defaults to 0.
     */
    private final Long numberOfInstallations;

    /**
     * Copies each builder field by value into this instance, so later calls on the same builder
     * leave this object untouched.
     */
    private ApplicationDto(Builder builder) {
        id = builder.id;
        applicationName = builder.applicationName;
        company = builder.company;
        imageUrl = builder.imageUrl;
        shortDescription = builder.shortDescription;
        state = builder.state;
        approvalOptions = builder.approvalOptions;
        approvalType = builder.approvalType;
        applicationQuotaLimit = builder.applicationQuotaLimit;
        numberOfInstallations = builder.numberOfInstallations;
    }

    public long getId() {
        return id;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getCompany() {
        return company;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public ApplicationApprovalStateEnum getState() {
        return state;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public ApprovalOptions getApprovalOptions() {
        return approvalOptions;
    }

    /**
     * Replaces the options reference in place; callers holding this DTO see the new value on their
     * next get.
     */
    public void setApprovalOptions(ApprovalOptions approvalOptions) {
        this.approvalOptions = approvalOptions;
    }

    public ApprovalTypeEnum getApprovalType() {
        return approvalType;
    }

    public int getApplicationQuotaLimit() {
        return applicationQuotaLimit;
    }

    public Long getNumberOfInstallations() {
        return numberOfInstallations;
    }

    /**
     * Leaves out approvalOptions, so two objects that differ only in their options print the same
     * text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ApplicationDto{");
        sb.append("id=").append(id);
        sb.append(", applicationName='").append(applicationName).append('\'');
        sb.append(", company='").append(company).append('\'');
        sb.append(", imageUrl='").append(imageUrl).append('\'');
        sb.append(", shortDescription='").append(shortDescription).append('\'');
        sb.append(", state=").append(state);
        sb.append(", approvalType=").append(approvalType);
        sb.append(", applicationQuotaLimit=").append(applicationQuotaLimit);
        sb.append(", numberOfInstallations=").append(numberOfInstallations);
        sb.append('}');
        return sb.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter stores its argument and returns this, so calls can be chained in any order;
     * nothing is validated or required before build.
     */
    public static final class Builder {
        private long id;
        private String applicationName;
        private String company;
        private String imageUrl;
        private String shortDescription;
        private ApplicationApprovalStateEnum state;
        private ApprovalOptions approvalOptions;
        private ApprovalTypeEnum approvalType;
        private int applicationQuotaLimit;
        private Long numberOfInstallations;

        private Builder() {
        }

        public Builder id(long val) {
            id = val;
            return this;
        }

        public Builder applicationName(String val) {
            applicationName = val;
            return this;
        }

        public Builder company(String val) {
            company = val;
            return this;
        }

        public Builder imageUrl(String val) {
            imageUrl = val;
            return this;
        }

        public Builder shortDescription(String val) {
            shortDescription = val;
            return this;
        }

        public Builder state(ApplicationApprovalStateEnum val) {
            state = val;
            return this;
        }

        public Builder approvalOptions(ApprovalOptions val) {
            approvalOptions = val;
            return this;
        }

        public Builder approvalType(ApprovalTypeEnum val) {
            approvalType = val;
            return this;
        }

        public Builder applicationQuotaLimit(int val) {
            applicationQuotaLimit = val;
            return this;
        }

        public Builder numberOfInstallations(Long val) {
            numberOfInstallations = val;
            return this;
        }

        /**
         * Each call creates a new instance from the current builder values, so one builder can
         * produce several DTOs with shared settings.
         */
        public ApplicationDto build() {
            return new ApplicationDto(this);
        }
    }
}
