/*
 * Looks up ApprovedApplication records rooted at alias "aa", filtered by card issuer, by
 * application, by aid or by the approval's own id. Each method adds one equality condition with a
 * distinct named parameter and returns the same builder, so several filters can be chained on one
 * query, for example issuer plus aid to find a single approval on a card.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;

import javax.persistence.EntityManager;

public class ApprovedApplicationQuery extends AbstractDomainQuery<ApprovedApplication>
		implements DomainQuery<ApprovedApplication> {

	private ApprovedApplicationQuery(EntityManager entityManager) {
		super(ApprovedApplication.class, entityManager, "aa");
	}
	
	public static ApprovedApplicationQuery newInstance(EntityManager entityManager) {
		return new ApprovedApplicationQuery(entityManager);
	}

	public ApprovedApplicationQuery withCardIssuer(CardIssuer cardIssuer) {
		this.addCondition("aa.cardIssuer=:cardIssuer", "cardIssuer", cardIssuer);
		return this;
	}
	
	public ApprovedApplicationQuery withApplication(Application application) {
		this.addCondition("aa.application=:application", "application", application);
		return this;
	}
	
	public ApprovedApplicationQuery withAid(int aid) {
		this.addCondition("aa.aid=:aid", "aid", aid);
		return this;
	}
	
	public ApprovedApplicationQuery withApprovedAppId(long approvedAppId) {
		this.addCondition("aa.id=:approvedAppId", "approvedAppId", approvedAppId);
		return this;
	}

}
