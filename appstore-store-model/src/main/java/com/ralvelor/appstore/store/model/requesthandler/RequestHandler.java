/*
 * Contract for one request type: handle exchanges APDUs with the card and returns the reply, and
 * handleException builds the reply when handling fails.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.store.model.desfire.ApduHandler;

public interface RequestHandler {

    RemoteMessageDto handle(ApduHandler apduHandler, RemoteMessageDto remoteMessage);

    RemoteMessageDto handleException(Exception exception);
}
