/*
 * The body of a refused response. It is built only through the static factories: one gives an
 * error code with no fields, and the invalid-data ones give INVALID_DATA with the field names.
 * Both fields are final.
 */
package com.ralvelor.appstore.market.commons.rest.exception;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The JSON body of a refused request: the error code and, for invalid data, the invalid fields.
 */
public class ErrorDetails {

    private final ErrorCodeEnum errorCode;
    private final List<String> invalidFields;

    private ErrorDetails(ErrorCodeEnum errorCode, List<String> invalidFields) {
        this.errorCode = errorCode;
        this.invalidFields = invalidFields;
    }

    public static ErrorDetails newInstance(ErrorCodeEnum errorCode) {
        // Errors other than invalid data carry an empty list rather than null, so clients can
        // always iterate over it.
        return new ErrorDetails(errorCode, Collections.emptyList());
    }

    public static ErrorDetails newInvalidDataInstance(List<String> invalidFields) {
        return new ErrorDetails(ErrorCodeEnum.INVALID_DATA, invalidFields);
    }

    public static ErrorDetails newInvalidDataInstance(String... invalidFields) {
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        return newInvalidDataInstance(Arrays.asList(invalidFields));
    }

    public ErrorCodeEnum getErrorCode() {
        return errorCode;
    }

    public List<String> getInvalidFields() {
        return invalidFields;
    }

    @Override
    public String toString() {
        // Gives the code and fields in readable form, for example in log lines.
        return "ErrorDetails{errorCode=" + errorCode + ", invalidFields=" + invalidFields + '}';
    }
}
