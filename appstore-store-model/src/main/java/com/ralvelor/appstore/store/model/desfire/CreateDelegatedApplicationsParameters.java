/*
 * Carries the inputs for creating a delegated application and converts some of them to card byte
 * layouts when read. The Builder collects plain values and rejects quota limits that are not a
 * multiple of 32. The constructor narrows the key count to a byte. getAid and getQuotaLimit encode
 * their numbers as three- and two-byte arrays with the byte order flipped. The other getters
 * return stored values, any of which may be null if never set.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.appstore.common.util.Utils;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.entity.KeyTypeEnum;

public class CreateDelegatedApplicationsParameters {
    /**
     * The builder takes the quota in bytes, but the card value is a count of blocks of this size.
     */
    private static final int QUOTA_LIMIT_BLOCK_SIZE = 32;

    private final int aid;
    private final KeySettingsOne keySettingsOne;
    private final byte numberOfKeys;
    private final KeyTypeEnum keyType;
    private final int damSlotNo;
    private final int quotaLimit;
    private final byte[] isoFileId;
    private final String dfName;
    private final KeyReference damDefaultKeyReference;
    private final ApprovalTypeEnum approvalType;
    private final Integer cardIssuerNumberOfSharedSlots;


    private CreateDelegatedApplicationsParameters(Builder builder) {
        aid = builder.aid;
        keySettingsOne = builder.keySettingsOne;
        // The cast keeps only the low 8 bits, so a count of 300 becomes 44 (300 - 256).
        numberOfKeys = (byte) builder.numberOfKeys;
        keyType = builder.keyType;
        damSlotNo = builder.damSlotNo;
        quotaLimit = builder.quotaLimit;
        isoFileId = builder.isoFileId;
        dfName = builder.dfName;
        damDefaultKeyReference = builder.damDefaultKeyReference;
        approvalType = builder.approvalType;
        cardIssuerNumberOfSharedSlots = builder.cardIssuerNumberOfSharedSlots;
    }

    /**
     * Encodes the AID as a three-byte array and returns it in the reverse of the order
     * getThreeBytesArray produces.
     */
    public byte[] getAid() {
        return Utils.flipByteOrder(Utils.getThreeBytesArray(this.aid));
    }

    public KeySettingsOne getKeySettingsOne() {
        return keySettingsOne;
    }

    public byte getNumberOfKeys() {
        return numberOfKeys;
    }

    public KeyTypeEnum getKeyType() {
        return keyType;
    }

    public int getDamSlotNo() {
        return damSlotNo;
    }

    /**
     * Example: a quota of 1024 bytes gives 1024 / 32 = 32 blocks, written as two bytes in reversed
     * order. The builder's check makes the division exact, and an unset quota gives 0.
     */
    public byte[] getQuotaLimit() {
        return Utils.flipByteOrder(Utils.getTwoBytesArray(this.quotaLimit / QUOTA_LIMIT_BLOCK_SIZE)); // quota limit expressed in 32-byte blocks
    }

    public byte[] getIsoFileId() {
        return isoFileId;
    }

    public String getDfName() {
        return dfName;
    }

    public KeyReference getDamDefaultKeyReference() {
        return damDefaultKeyReference;
    }

    public ApprovalTypeEnum getApprovalType() {
        return approvalType;
    }

    /**
     * A boxed Integer, so null means no count was given.
     */
    public Integer getCardIssuerNumberOfSharedSlots() {
        return cardIssuerNumberOfSharedSlots;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int aid;
        private KeySettingsOne keySettingsOne;
        private int numberOfKeys;
        private KeyTypeEnum keyType;
        private int damSlotNo;
        private int quotaLimit;
        private byte[] isoFileId;
        private String dfName;
        private KeyReference damDefaultKeyReference;
        private ApprovalTypeEnum approvalType;
        private Integer cardIssuerNumberOfSharedSlots;

        private Builder() {
        }

        public Builder aid(int val) {
            aid = val;
            return this;
        }

        public Builder keySettingsOne(KeySettingsOne val) {
            keySettingsOne = val;
            return this;
        }

        /**
         * Kept as an int here and narrowed to a byte only when build copies it.
         */
        public Builder numberOfKeys(int val) {
            numberOfKeys = val;
            return this;
        }

        public Builder keyType(KeyTypeEnum val) {
            keyType = val;
            return this;
        }

        public Builder damSlotNo(int val) {
            damSlotNo = val;
            return this;
        }

        /**
         * Example: 96 passes (96 % 32 = 0) and 100 fails (100 % 32 = 4). Zero and negative
         * multiples such as -32 also pass.
         */
        public Builder quotaLimit(int val) {
            if (val % QUOTA_LIMIT_BLOCK_SIZE != 0) {
                throw new IllegalArgumentException("quota limit must be a multiple of " + QUOTA_LIMIT_BLOCK_SIZE +
                        " but is " + val);
            }
            quotaLimit = val;
            return this;
        }

        public Builder isoFileId(byte[] val) {
            isoFileId = val;
            return this;
        }

        public Builder dfName(String val) {
            dfName = val;
            return this;
        }

        public Builder damDefaultKeyReference(KeyReference val) {
            damDefaultKeyReference = val;
            return this;
        }

        public Builder approvalType(ApprovalTypeEnum val) {
            approvalType = val;
            return this;
        }

        public Builder cardIssuerNumberOfSharedSlots(Integer val) {
            cardIssuerNumberOfSharedSlots = val;
            return this;
        }

        /**
         * No other field is checked, so unset values pass through as 0 or null.
         */
        public CreateDelegatedApplicationsParameters build() {
            return new CreateDelegatedApplicationsParameters(this);
        }
    }
}
