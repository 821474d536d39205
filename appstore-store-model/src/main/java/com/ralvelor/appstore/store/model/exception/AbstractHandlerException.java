/*
 * Base unchecked exception that carries a StatusCodeDto error code next to the usual message and
 * cause. AbstractRequestHandler.mapExceptionToErrorCode reads this code back, so each subclass
 * chooses which error code its failure reports to the client.
 */
package com.ralvelor.appstore.store.model.exception;

import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;

public abstract class AbstractHandlerException extends RuntimeException {

	private final StatusCodeDto.ErrorCodeEnum errorCode;

	protected AbstractHandlerException(StatusCodeDto.ErrorCodeEnum errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	protected AbstractHandlerException(StatusCodeDto.ErrorCodeEnum errorCode) {
		super();
		this.errorCode = errorCode;
	}

	protected AbstractHandlerException(String message, StatusCodeDto.ErrorCodeEnum errorCode, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	protected AbstractHandlerException(String message, StatusCodeDto.ErrorCodeEnum errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public StatusCodeDto.ErrorCodeEnum getErrorCode() {
		return errorCode;
	}

}
