/*
 * Base for request handlers that turns exceptions into status error codes: handler exceptions
 * report their own code, and every other exception, including plain RuntimeExceptions, reports
 * UNKNOWN_ERROR.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.store.model.exception.AbstractHandlerException;

abstract class AbstractRequestHandler implements RequestHandler {

	protected final StatusCodeDto.ErrorCodeEnum mapExceptionToErrorCode(Exception e) {
		if (e instanceof AbstractHandlerException) {
			return ((AbstractHandlerException) e).getErrorCode();
		}

		return StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR;
	}

}
