package com.ralvelor.appstore.entity;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

/**
 * The card a card issuer hands out: its type and the references of the keys the store
 * authenticates with, the PICC master key for EV1, the DAM keys for EV2.
 */
@Embeddable
public class Card {

    private CardTypeEnum cardType;

    private KeyReference ev1MasterKeyRef;

    private KeyReference damAuthKeyRef;

    private KeyReference damMacKeyRef;

    private KeyReference damEncKeyRef;

    @Enumerated(EnumType.STRING)
    public CardTypeEnum getCardType() {
        return cardType;
    }

    void setCardType(CardTypeEnum cardType) {
        this.cardType = cardType;
    }

    @ManyToOne
    public KeyReference getEv1MasterKeyRef() {
        return ev1MasterKeyRef;
    }

    public void setEv1MasterKeyRef(KeyReference ev1MasterKeyRef) {
        this.ev1MasterKeyRef = ev1MasterKeyRef;
    }

    @ManyToOne
    public KeyReference getDamAuthKeyRef() {
        return damAuthKeyRef;
    }

    public void setDamAuthKeyRef(KeyReference damAuthKeyRef) {
        this.damAuthKeyRef = damAuthKeyRef;
    }

    @ManyToOne
    public KeyReference getDamMacKeyRef() {
        return damMacKeyRef;
    }

    public void setDamMacKeyRef(KeyReference damMacKeyRef) {
        this.damMacKeyRef = damMacKeyRef;
    }

    @ManyToOne
    public KeyReference getDamEncKeyRef() {
        return damEncKeyRef;
    }

    public void setDamEncKeyRef(KeyReference damEncKeyRef) {
        this.damEncKeyRef = damEncKeyRef;
    }
}
