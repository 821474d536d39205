/*
 * Immutable pair of storage size and an optional card type, made through newInstance; an empty
 * Optional marks a card type with no enum value.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.appstore.entity.CardTypeEnum;

import java.util.Optional;

public class GetVersionResponse {

    private final int storageSizeInBytes;
    /**
     * Must be a non-null Optional, because hasCardType, getCardType and toString all call it
     * directly.
     */
    private final Optional<CardTypeEnum> cardType;

    private GetVersionResponse(int storageSizeInBytes, Optional<CardTypeEnum> cardType) {
        this.storageSizeInBytes = storageSizeInBytes;
        this.cardType = cardType;
    }

    public static GetVersionResponse newInstance(int storageSizeInBytes, Optional<CardTypeEnum> cardType) {
        return new GetVersionResponse(storageSizeInBytes, cardType);
    }

    public int getStorageSizeInBytes() {
        return storageSizeInBytes;
    }

    public boolean hasCardType() {
        return this.cardType.isPresent();
    }
    /**
     * Calls get on the Optional, so it throws NoSuchElementException when no type is present;
     * check hasCardType first.
     */
    public CardTypeEnum getCardType() {
        return this.cardType.get();
    }

    @Override
    public String toString() {
        final String cardTypeAsString;
        if (this.cardType.isPresent()) {
            cardTypeAsString = this.cardType.get().name();
        }
        else {
            // An empty card type prints as unsupported.
            cardTypeAsString = "unsupported";
        }

        return "GetVersionResponse{" +
                "storageSizeInBytes=" + storageSizeInBytes + ", cardType=" + cardTypeAsString + '}';
    }
}
