package com.ralvelor.appstore.entity;

/**
 * Registration progress of an application provider.
 */
public enum ApplicationProviderRegistrationStatusEnum {
    CONFIRMED,

    /**
     * Application provider registered himself but hasn't provided all business data yet.
     */
    UNCONFIRMED
}
