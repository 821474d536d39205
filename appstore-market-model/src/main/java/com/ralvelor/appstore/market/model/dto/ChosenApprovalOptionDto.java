/*
 * Holds the approval choices read from JSON: two flags and an optional dedicated slot, whose
 * presence alone decides useDedicatedSlot().
 */
package com.ralvelor.appstore.market.model.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvelor.appstore.entity.dto.ApprovalOptions;

public class ChosenApprovalOptionDto {

    /**
     * The explicit names let Jackson map these fields, because the accessor methods lack get or is
     * prefixes.
     */
    @JsonProperty("doApprovalForEv1Card")
    private boolean doApprovalForEv1Card;
    @JsonProperty("useSharedSlot")
    private boolean useSharedSlot;
    private ApprovalOptions.DedicatedSlot dedicatedSlot;

    @SuppressWarnings("unused") // for jackson
    ChosenApprovalOptionDto() {
    }

    public boolean doApprovalForEv1Card() {
        return doApprovalForEv1Card;
    }

    public boolean useSharedSlot() {
        return useSharedSlot;
    }

    public ApprovalOptions.DedicatedSlot getDedicatedSlot() {
        return dedicatedSlot;
    }

    /**
     * True only when a dedicatedSlot value was supplied; a missing or null JSON value means no
     * dedicated slot.
     */
    public boolean useDedicatedSlot() {
        return dedicatedSlot != null;
    }

}
