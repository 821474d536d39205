/*
 * Describes the space left on a card and how its slots are set up, for JSON output. Instances come
 * either from the Builder or from the package-private no-argument constructor, which sets -1 and
 * false and leaves every other field null. isSharedSlotDataSet reports whether both shared-slot
 * numbers are present, so callers can tell whether the shared-slot settings have values at all.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvelor.appstore.entity.dto.DedicatedSlotDto;

import java.util.List;

public class CardSpaceDto
{
    /**
     * An int, so the byte count tops out at Integer.MAX_VALUE.
     */
    private final int remainingCardSpaceInBytes;
    private final boolean isSharedSlotSettingEditable;
    private final Integer numberOfSharedSlots;
    private final Integer quotaLimitOfSharedSlot;
    private final List<DedicatedSlotDto> dedicatedSlots;
    private final List<Integer> possibleDamSlotQuotaLimits;

    private CardSpaceDto(Builder builder)
    {
        remainingCardSpaceInBytes = builder.remainingCardSpaceInBytes;
        isSharedSlotSettingEditable = builder.isSharedSlotSettingEditable;
        numberOfSharedSlots = builder.numberOfSharedSlots;
        quotaLimitOfSharedSlot = builder.quotaLimitOfSharedSlot;
        // Both lists are stored by reference, so later changes to the caller's lists show through
        // this object.
        dedicatedSlots = builder.dedicatedSlots;
        possibleDamSlotQuotaLimits = builder.possibleDamSlotQuotaLimits;
    }

    /**
     * Unlike a built instance, whose unset byte count is 0, this constructor sets the byte count
     * to -1.
     */
    CardSpaceDto()
    {
        this.remainingCardSpaceInBytes = -1;
        this.isSharedSlotSettingEditable = false;
        this.numberOfSharedSlots = null;
        this.quotaLimitOfSharedSlot = null;
        this.dedicatedSlots = null;
        this.possibleDamSlotQuotaLimits = null;
    }

    public int getRemainingCardSpaceInBytes()
    {
        return remainingCardSpaceInBytes;
    }

    /**
     * Jackson would otherwise drop the "is" prefix and name the property
     * "sharedSlotSettingEditable"; the annotation keeps the JSON name equal to the field name.
     */
    @JsonProperty("isSharedSlotSettingEditable")
    public boolean isSharedSlotSettingEditable()
    {
        return isSharedSlotSettingEditable;
    }

    public Integer getNumberOfSharedSlots()
    {
        return numberOfSharedSlots;
    }

    public Integer getQuotaLimitOfSharedSlot()
    {
        return quotaLimitOfSharedSlot;
    }

    public List<Integer> getPossibleDamSlotQuotaLimits()
    {
        return possibleDamSlotQuotaLimits;
    }

    /**
     * Both values must be non-null: for example, 2 shared slots with a null quota gives false.
     * Jackson also writes this getter out as a "sharedSlotDataSet" property.
     */
    public boolean isSharedSlotDataSet()
    {
        return numberOfSharedSlots != null && quotaLimitOfSharedSlot != null;
    }

    public List<DedicatedSlotDto> getDedicatedSlots()
    {
        return dedicatedSlots;
    }

    @Override
    public String toString()
    {
        // Prints the counts, the flag and the possible quota limits, but not the dedicated slot
        // list.
        return "CardSpaceDto{" +
                "remainingCardSpaceInBytes=" + remainingCardSpaceInBytes +
                ", isSharedSlotSettingEditable=" + isSharedSlotSettingEditable +
                ", numberOfSharedSlots=" + numberOfSharedSlots +
                ", quotaLimitOfSharedSlot=" + quotaLimitOfSharedSlot +
                ", possibleDamSlotQuotaLimits=" + possibleDamSlotQuotaLimits +
                '}';
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Unset builder fields keep Java defaults: 0 for the byte count, false for the flag and
         * null for the rest.
         */
        private int remainingCardSpaceInBytes;
        private boolean isSharedSlotSettingEditable;
        private Integer numberOfSharedSlots;
        private Integer quotaLimitOfSharedSlot;
        private List<DedicatedSlotDto> dedicatedSlots;
        private List<Integer> possibleDamSlotQuotaLimits;

        private Builder() {
        }

        public Builder remainingCardSpaceInBytes(int val) {
            remainingCardSpaceInBytes = val;
            return this;
        }

        public Builder isSharedSlotSettingEditable(boolean val) {
            isSharedSlotSettingEditable = val;
            return this;
        }

        public Builder numberOfSharedSlots(Integer val) {
            numberOfSharedSlots = val;
            return this;
        }

        public Builder quotaLimitOfSharedSlot(Integer val) {
            quotaLimitOfSharedSlot = val;
            return this;
        }

        public Builder dedicatedSlots(List<DedicatedSlotDto> val) {
            dedicatedSlots = val;
            return this;
        }

        public Builder possibleDamSlotQuotaLimits(List<Integer> val) {
            possibleDamSlotQuotaLimits = val;
            return this;
        }

        public CardSpaceDto build() {
            return new CardSpaceDto(this);
        }
    }
}
