package com.ralvelor.appstore.entity;

/**
 * Generation of the DESFire cards a card issuer hands out.
 */
public enum CardTypeEnum {
    EV1, EV2
}
