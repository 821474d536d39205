/*
 * Unchecked exception naming the card issuer id and AID of an approved application whose approval
 * type is not handled.
 */
package com.ralvelor.appstore.store.model.exception;

import com.ralvelor.appstore.entity.CardIssuer;

public class UnsupportedApprovalTypeException extends RuntimeException {

	public UnsupportedApprovalTypeException(CardIssuer cardIssuer, int aid) {
		super(String.format("approved application for CardIssuer with id %d and AID %d has an unsupported approval type",
				cardIssuer.getId(), aid));
	}

}
