/*
 * Handler exception for a card the store cannot serve, reported as UNSUPPORTED_CARD.
 */
package com.ralvelor.appstore.store.model.exception;

import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;

public class UnsupportedCardException extends AbstractHandlerException {

	public UnsupportedCardException(String message) {
		super(message, StatusCodeDto.ErrorCodeEnum.UNSUPPORTED_CARD);
	}

}
