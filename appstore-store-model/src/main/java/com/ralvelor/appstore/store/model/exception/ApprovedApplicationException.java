/*
 * Handler exception for approved-application failures; it always reports UNKNOWN_ERROR, and only
 * the message tells failures apart.
 */
package com.ralvelor.appstore.store.model.exception;

import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;

public class ApprovedApplicationException extends AbstractHandlerException {

    public ApprovedApplicationException(String errorMessage) {
        super(errorMessage, StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR);
    }

}
