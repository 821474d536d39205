/*
 * Unchecked exception naming the card issuer id and AID of an approved application that was not
 * found.
 */
package com.ralvelor.appstore.store.model.exception;

import com.ralvelor.appstore.entity.CardIssuer;

public class UnknownApprovedApplicationException extends RuntimeException {

	public UnknownApprovedApplicationException(CardIssuer cardIssuer, int aid) {
		super(String.format("approved application for CardIssuer with id %d and AID %d not found", cardIssuer.getId(),
				aid));
	}

}
