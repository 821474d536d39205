/*
 * Guice assisted-injection factory creating a MessageHandler for the issuer identified by an NDEF
 * URL token.
 */
package com.ralvelor.appstore.store.model.factory;

import com.google.inject.assistedinject.Assisted;
import com.ralvelor.appstore.store.model.MessageHandler;

public interface MessageHandlerFactory {

	MessageHandler newInstance(@Assisted("cardIssuerNdefUrlToken") String cardIssuerNdefUrlToken);

}
