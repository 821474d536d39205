/*
 * Describes which approval paths are open for an application. An Ev1-card approval carries no slot
 * data. An Ev2 approval carries a shared-slot flag and an optional list of dedicated slots. The
 * factories are the only way to build an instance, and each one fixes the Ev1 flag, so every
 * instance is either an Ev1 or an Ev2 variant. DedicatedSlot is a value type compared by quota
 * limit and type.
 */
package com.ralvelor.appstore.entity.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

public class ApprovalOptions {
    private final boolean isApprovalForEv1CardAllowed;
    private final boolean isSharedSlotAllowed;
    /**
     * May be null: the Ev1 factories always pass null, and the Ev2 factories pass through whatever
     * list they receive.
     */
    private final List<DedicatedSlot> possibleDedicatedSlots;

    private ApprovalOptions(boolean isApprovalForEv1CardAllowed, boolean isSharedSlotAllowed, List<DedicatedSlot> possibleDedicatedSlots) {
        this.isApprovalForEv1CardAllowed = isApprovalForEv1CardAllowed;
        this.isSharedSlotAllowed = isSharedSlotAllowed;
        this.possibleDedicatedSlots = possibleDedicatedSlots;
    }

    /**
     * Produces the same state as newTestInstanceForEv1Card: the Ev1 flag is true, shared slots are
     * off, and there is no slot list.
     */
    public static ApprovalOptions approvalForEv1CardIsAllowed() {
        return new ApprovalOptions(true, false, null);
    }

    /**
     * The list reference is stored as given, with no copy, so later changes to the caller's list
     * show through here.
     */
    public static ApprovalOptions approvalForEv2CardIsAllowed(boolean isSharedSlotAllowed, List<DedicatedSlot> dedicatedSlots) {
        return new ApprovalOptions(false, isSharedSlotAllowed, dedicatedSlots);
    }

    public static ApprovalOptions newTestInstanceForEv1Card() {
        return new ApprovalOptions(true, false, null);
    }

    public static ApprovalOptions newTestInstanceForEv2Card(boolean isSharedSlotAllowed, List<DedicatedSlot> dedicatedSlots) {
        return new ApprovalOptions(false, isSharedSlotAllowed, dedicatedSlots);
    }

    /**
     * Keeps the "is" prefix in the JSON name; without it, Jackson would derive the property name
     * approvalForEv1CardAllowed from the getter.
     */
    @JsonProperty("isApprovalForEv1CardAllowed")
    public boolean isApprovalForEv1CardAllowed() {
        return isApprovalForEv1CardAllowed;
    }

    @JsonProperty("isSharedSlotAllowed")
    public boolean isSharedSlotAllowed() {
        return isSharedSlotAllowed;
    }

    public List<DedicatedSlot> getPossibleDedicatedSlots() {
        return possibleDedicatedSlots;
    }

    /**
     * Tests only for null. An empty list still returns true, so callers must check the size
     * themselves if that matters.
     */
    public boolean hasPossibleDedicatedSlots() {
        return possibleDedicatedSlots != null;
    }

    public static class DedicatedSlot {
        private final int quotaLimit;
        private final DedicatedSlotTypeEnum type;

        private DedicatedSlot(int quotaLimit, DedicatedSlotTypeEnum type) {
            this.quotaLimit = quotaLimit;
            this.type = type;
        }

        // Needed by Jackson
        DedicatedSlot() {
            // Quota 0 and a null type until the deserializer fills the fields.
            this(0, null);
        }

        public static DedicatedSlot newTestInstance(int quotaLimit, DedicatedSlotTypeEnum type) {
            return new DedicatedSlot(quotaLimit, type);
        }

        public static DedicatedSlot newSlot(int quotaLimit) {
            return new DedicatedSlot(quotaLimit, DedicatedSlotTypeEnum.NEW);
        }

        public static DedicatedSlot reusableSlot(int quotaLimit) {
            return new DedicatedSlot(quotaLimit, DedicatedSlotTypeEnum.REUSED);
        }

        public int getQuotaLimit() {
            return quotaLimit;
        }

        public DedicatedSlotTypeEnum getType() {
            return type;
        }

        /**
         * Value equality on quota and type. The getClass check makes a subclass instance unequal
         * even when both values match.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DedicatedSlot that = (DedicatedSlot) o;
            return getQuotaLimit() == that.getQuotaLimit() &&
                    getType() == that.getType();
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal slots land in the same
            // hash bucket.
            return Objects.hash(getQuotaLimit(), getType());
        }

        public enum DedicatedSlotTypeEnum {
            NEW, REUSED
        }
    }
}
