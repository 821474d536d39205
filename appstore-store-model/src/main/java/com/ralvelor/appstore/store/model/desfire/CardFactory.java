/*
 * Builds a DesFireCard for a card entity over an ApduHandler.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.appstore.entity.Card;

public interface CardFactory {
    DesFireCard newCard(Card card, ApduHandler apduHandler);
    void initialize();
}
