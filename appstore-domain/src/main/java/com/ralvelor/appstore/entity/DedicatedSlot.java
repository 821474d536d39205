/*
 * A numbered DAM slot that belongs to one card issuer and holds at most one application, or none
 * when free. Instances come from the Builder, whose build passes every builder field through the
 * setters, while the provider uses the no-argument constructor and the getter mappings. After
 * creation, reuse is the public way to change the assigned application. Equality and hashing use
 * only the issuer and slot number, so reassigning the application keeps a slot's place in
 * hash-based collections.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

@javax.persistence.Entity
public class DedicatedSlot implements Entity {

    private Long id;

    private CardIssuer cardIssuer;

    private int damSlotNo;

    private int quotaLimit;

    /**
     * Current assignment, null if not assigned
     */
    private Application application;

    DedicatedSlot() {
        // just for hibernate
    }

    /**
     * Fields the builder never set arrive as null or zero, and the constructor applies no checks.
     */
    private DedicatedSlot(Builder builder) {
        setId(builder.id);
        setCardIssuer(builder.cardIssuer);
        setDamSlotNo(builder.damSlotNo);
        setQuotaLimit(builder.quotaLimit);
        setApplication(builder.application);
    }

    /**
     * Shares the SEQUENCE_STORE table generator with the other entities, in blocks of 50 ids.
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

    /**
     * optional=false marks the issuer as required, so a slot without one is rejected when
     * persisted.
     */
    @ManyToOne(optional = false, targetEntity = CardIssuer.class)
    public CardIssuer getCardIssuer() {
        return cardIssuer;
    }

    /**
     * @param cardIssuer not null
     */
    public void setCardIssuer(CardIssuer cardIssuer) {
        this.cardIssuer = cardIssuer;
    }

    /**
     * Held as an int in Java but declared as an int2 column in the generated schema.
     */
    @Column(columnDefinition = "int2")
    public int getDamSlotNo() {
        return damSlotNo;
    }

    void setDamSlotNo(int damSlotNo) {
        this.damSlotNo = damSlotNo;
    }

    /**
     * No mapping annotation, but property access still maps this getter to a column by default.
     */
    public int getQuotaLimit() {
        return quotaLimit;
    }

    void setQuotaLimit(int quotaLimit) {
        this.quotaLimit = quotaLimit;
    }

    /**
     * @return application - null if not assigned
     */
    @ManyToOne(optional = true, targetEntity = Application.class)
    public Application getApplication() {
        return application;
    }

    void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Replaces the current assignment; equality and hash stay the same because they ignore the
     * application.
     */
    public void reuse(Application application) {
        this.setApplication(application);
    }

    /**
     * The id, quota and application are left out, so the same issuer and slot number always give
     * an equal slot.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DedicatedSlot that = (DedicatedSlot) o;
        return getDamSlotNo() == that.getDamSlotNo() &&
                Objects.equals(getCardIssuer(), that.getCardIssuer());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCardIssuer(), getDamSlotNo());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Prints ids rather than whole objects and reads the issuer's id directly, so the issuer must
     * be set; an unassigned application prints null.
     */
    @Override
    public String toString() {
        Application application = getApplication();
        return "DedicatedSlot{" +
                "id=" + id +
                ", cardIssuer.id=" + getCardIssuer().getId() +
                ", damSlotNo=" + damSlotNo +
                ", quotaLimit=" + quotaLimit +
                ", application.id=" + (application == null ? "null " : application.getId()) +
                '}';
    }


    /**
     * There are no required fields, and each call overwrites the earlier value.
     */
    public static final class Builder {
        private Long id;
        private CardIssuer cardIssuer;
        private int damSlotNo;
        private int quotaLimit;
        private Application application;

        private Builder() {
        }

        public Builder id(Long val) {
            id = val;
            return this;
        }

        public Builder cardIssuer(CardIssuer val) {
            cardIssuer = val;
            return this;
        }

        public Builder damSlotNo(int val) {
            damSlotNo = val;
            return this;
        }

        public Builder quotaLimit(int val) {
            quotaLimit = val;
            return this;
        }

        public Builder application(Application val) {
            application = val;
            return this;
        }

        public DedicatedSlot build() {
            return new DedicatedSlot(this);
        }
    }
}
