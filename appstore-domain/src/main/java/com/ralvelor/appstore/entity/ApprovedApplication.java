/*
 * Records that one application may be installed on one card issuer's cards under a given AID, with
 * the approval time, an optional revocation time and the approval type. It owns the links to both
 * the application and the issuer, and Application's approval list maps back to it. Instances come
 * from the builder, and only package code and persistence change them afterwards. Equality depends
 * on the equality of the linked application and issuer.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

/**
 * The approval of an application for the cards of one card issuer, under the AID the application
 * gets on these cards.
 */
@javax.persistence.Entity
public class ApprovedApplication implements Entity {

    /**
     * Filled by the shared table generator on save, so it is null on a freshly built instance.
     */
    private Long id;

    /**
     * The mapping marks this link as required, so a stored approval always has an application.
     */
    private Application application;

    /**
     * Also required by the mapping. Together with the application and the AID, it identifies the
     * approval in equals.
     */
    private CardIssuer cardIssuer;

    /**
     * A primitive, so an approval built without an AID carries 0.
     */
    private int aid;

    /**
     * The builder's setter takes a primitive, so the value is never null once that setter is
     * called. It stays null only if the setter is never called.
     */
    private Long approvalOn;

    /**
     * Not taken from the builder, so every newly built approval starts unrevoked.
     */
    private Long revocationOn;

    private ApprovalTypeEnum approvalType;

    ApprovedApplication() {
        // for hibernate
    }

    /**
     * The builder supplies no id or revocation time; only persistence and the package-private
     * setters provide those.
     */
    private ApprovedApplication(Builder builder) {
        application = builder.application;
        cardIssuer = builder.cardIssuer;
        aid = builder.aid;
        approvalOn = builder.approvalOn;
        approvalType = builder.approvalType;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    @ManyToOne(optional = false)
    public Application getApplication() {
        return application;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    @ManyToOne(optional = false)
    public CardIssuer getCardIssuer() {
        return cardIssuer;
    }

    void setCardIssuer(CardIssuer cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    public int getAid() {
        return aid;
    }

    void setAid(int aid) {
        this.aid = aid;
    }

    /**
     * Epoch seconds of the approval.
     */
    public Long getApprovalOn() {
        return approvalOn;
    }

    void setApprovalOn(Long approvalOn) {
        this.approvalOn = approvalOn;
    }

    /**
     * Epoch seconds of the revocation, null while the approval stands.
     */
    public Long getRevocationOn() {
        return revocationOn;
    }

    void setRevocationOn(Long revocationOn) {
        this.revocationOn = revocationOn;
    }

    @Enumerated(EnumType.STRING)
    public ApprovalTypeEnum getApprovalType() {
        return approvalType;
    }

    void setApprovalType(ApprovalTypeEnum approvalType) {
        this.approvalType = approvalType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApprovedApplication that = (ApprovedApplication) o;
        // Compares application and issuer through their own equals, which use business fields. Two
        // approvals of the same application for the same issuer and AID are therefore equal even
        // when their ids, dates or types differ.
        return getAid() == that.getAid() &&
                Objects.equals(getApplication(), that.getApplication()) &&
                Objects.equals(getCardIssuer(), that.getCardIssuer());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getApplication(), getCardIssuer(), getAid());
    }

    @Override
    public String toString() {
        // Prints only the ids of the application and issuer instead of their full text, and
        // expects both links to be set.
        return "ApprovedApplication{id=" + id + ", application.id=" + application.getId() + ", cardIssuer.id="
                + cardIssuer.getId() + ", aid=" + aid + ", approvalOn=" + approvalOn + ", revocationOn="
                + revocationOn + ", approvalType=" + approvalType + '}';
    }

    public static final class Builder {
        private Application application;
        private CardIssuer cardIssuer;
        private int aid;
        private Long approvalOn;
        private ApprovalTypeEnum approvalType;

        private Builder() {
        }

        public Builder application(Application val) {
            application = val;
            return this;
        }

        public Builder cardIssuer(CardIssuer val) {
            cardIssuer = val;
            return this;
        }

        public Builder aid(int val) {
            aid = val;
            return this;
        }

        /**
         * Boxes the primitive argument into the Long field, so null cannot be passed here.
         */
        public Builder approvalOn(long val) {
            approvalOn = val;
            return this;
        }

        public Builder approvalType(ApprovalTypeEnum val) {
            approvalType = val;
            return this;
        }

        public ApprovedApplication build() {
            return new ApprovedApplication(this);
        }
    }
}
