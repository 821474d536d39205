package com.ralvelor.appstore.entity;

/**
 * How an application can reach cards: placed through the EV1 layout, on a shared DAM slot, or on a
 * slot dedicated to one issuer.
 */
public enum ApprovalTypeEnum {
    /**
     * Application is available on everybody's device to check. Card issuer manually decides about ne card layout (location of application).
     * The layout is automatically propagated via nfckeyserver into the card issuer custom key server to mimic EV1 DAMs.
     */
    FOR_EV1_CARD,

    /**
     * Application is available on everybody's device to check. On optional demand card issuer can decide to make this application
     * part of the public EV1 layout on one of the shared DAM slots. From that moment, he/she can download enc-keys via private facade
     * API, encrypt application and install it on all his/her cards.
     */
    FOR_SHARED_SLOT,

    /**
     * Application was assigned to one of the dedicated slot in DAM. Just the card issuer who owns this slot can see which app assigned.
     */
    FOR_DEDICATED_SLOT
}
