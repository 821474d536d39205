/*
 * Factory that creates a RequestHandlerRunner for a given message handler.
 */
package com.ralvelor.appstore.store.model.factory;

import com.ralvelor.appstore.store.model.MessageHandler;
import com.ralvelor.appstore.store.model.requesthandler.RequestHandlerRunner;

public interface RequestHandlerRunnerFactory {

	RequestHandlerRunner newInstance(MessageHandler messageHandler);

}
