package com.ralvelor.appstore.entity;

/**
 * Operational state of a card issuer, separate from its registration status.
 */
public enum CardIssuerStatusEnum {

    /**
     * Automatically to be set when user is created by RegistrationAPI.
     */
    UNCONFIRMED,

    /**
     * Automatically set if DesfireKeySetting is removed from business. When user switch to this state we need to send him email.
     */
    MISSING_DATA,

    /**
     * Confirm state. User can access cards.
     */
    READY
}
