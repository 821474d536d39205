package com.ralvelor.appstore.entity;

/**
 * Registration progress of a card issuer, kept apart from CardIssuerStatusEnum.
 */
public enum CardIssuerRegistrationStatusEnum {
    /**
     * Card issuer has finished registration by providing required business information and has been manually accepted
     * in the highest EV1 card key number. It has access to his/her cards and can update his/her information.
     */
    CONFIRMED,

    /**
     * Card issuer registered himself but hasn't provided all business data yet.
     */
    UNCONFIRMED
}
