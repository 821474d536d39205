package com.ralvelor.appstore.market.commons.rest.exception;

/**
 * Why a request was refused, sent in {@link ErrorDetails}.
 */
public enum ErrorCodeEnum {
    /** Some fields of the request are invalid (422). */
    INVALID_DATA,
    /** The user id in the path is not the one of the session (403). */
    USER_ID_MISMATCH,
    /** The chosen approval option is not offered for this card issuer and application (403). */
    ILLEGAL_APPROVAL_OPTION,
    /** The status of the application does not allow the operation (403). */
    INVALID_APPLICATION_STATUS,
    /** An application with the same AID is already approved for the card issuer (409). */
    AID_ALREADY_IN_USE,
    /** Shared slot settings cannot change once an application is approved for a shared slot (403). */
    CARD_ISSUER_HAS_APPROVAL_FOR_SHARED_SLOT
}
