/*
 * Selects only card issuers whose company, number of cards and email are all non-null and
 * non-empty. The condition is added in the constructor, so every instance carries it.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.CardIssuer;

import javax.persistence.EntityManager;

public class CardIssuerWithCompleteDataQuery extends AbstractDomainQuery<CardIssuer> implements DomainQuery<CardIssuer> {
	private CardIssuerWithCompleteDataQuery(EntityManager entityManager) {
		super(CardIssuer.class, entityManager, "ci");
		this.addCondition(CardIssuerWithDataCompleteFlagsQuery.createIsCardIssuerDataCompleteHqlCondition("ci"));
	}
	
	public static CardIssuerWithCompleteDataQuery newInstance(EntityManager entityManager) {
		return new CardIssuerWithCompleteDataQuery(entityManager);
	}
}
