/*
 * Builds a CardIssuer query under alias ci, created through newInstance and narrowed by chaining
 * the with* methods. Each with* call adds one condition with its named parameter and returns the
 * same object, so several filters can be stacked on one instance.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerRegistrationStatusEnum;

import javax.persistence.EntityManager;

public class CardIssuerQuery extends AbstractDomainQuery<CardIssuer> implements DomainQuery<CardIssuer> {
	/**
	 * The alias ci passed here is the prefix used by the conditions in withId and
	 * withRegistrationStatus.
	 */
	private CardIssuerQuery(EntityManager entityManager) {
		super(CardIssuer.class, entityManager, "ci");
	}
	
	public static CardIssuerQuery newInstance(EntityManager entityManager) {
		return new CardIssuerQuery(entityManager);
	}
	
	public CardIssuerQuery withId(long id) {
		this.addCondition("ci.id=:id", "id", id);
		return this;
	}
	
	public CardIssuerQuery withNdefUrlToken(String ndefUrlToken) {
		this.addCondition("ndefUrlToken=:ndefUrlToken", "ndefUrlToken", ndefUrlToken);
		return this;
	}
	
	public CardIssuerQuery withRegistrationStatus(CardIssuerRegistrationStatusEnum registrationStatus) {
		this.addCondition("ci.registrationStatus=:registrationStatus", "registrationStatus", registrationStatus);
		return this;
	}
}
