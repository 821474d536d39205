/*
 * Unchecked exception raised when no card issuer matches the given NDEF URL token.
 */
package com.ralvelor.appstore.store.model.exception;

public class UnknownCardIssuerNdefUrlTokenException extends RuntimeException {

	public UnknownCardIssuerNdefUrlTokenException(String cardIssuerNdefUrlToken) {
		super("cardIssuer with ndefUrlToken " + cardIssuerNdefUrlToken + " not found");
	}

}
