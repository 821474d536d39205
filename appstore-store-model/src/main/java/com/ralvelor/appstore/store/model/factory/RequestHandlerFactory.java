/*
 * Factory for the install-application and card-state request handlers, each created for a given
 * message handler and card issuer.
 */
package com.ralvelor.appstore.store.model.factory;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.store.model.MessageHandler;
import com.ralvelor.appstore.store.model.requesthandler.CardStateRequestHandler;
import com.ralvelor.appstore.store.model.requesthandler.InstallApplicationRequestHandler;

public interface RequestHandlerFactory {

	InstallApplicationRequestHandler newInstallApplicationRequestHandler(MessageHandler messageHandler,
			CardIssuer cardIssuer);

	CardStateRequestHandler newCardStateRequestHandler(MessageHandler messageHandler,
			CardIssuer cardIssuer);

}
