/*
 * Builds an HQL query that returns each card issuer with computed boolean columns saying whether
 * its issuer data and, optionally, its card data are complete. Callers choose the columns with the
 * include* methods. createQuery then assembles the SELECT from those flags just before execution,
 * so the flags must be set before the query runs. The static builders produce completeness
 * conditions and CASE expressions that other queries in this package reuse as filters.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.CardIssuerRegistrationStatusEnum;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

public class CardIssuerWithDataCompleteFlagsQuery extends AbstractDomainQuery<Object[]> implements DomainQuery<Object[]> {
	/**
	 * Both flags start off and are read only when sorting is added or the query is built, not when
	 * they are set.
	 */
	private boolean includeCardIssuerDataCompleteFlag = false;
	private boolean includeCardDataCompleteFlag = false;

	public static CardIssuerWithDataCompleteFlagsQuery newInstance(EntityManager entityManager) {
		return new CardIssuerWithDataCompleteFlagsQuery(entityManager);
	}
	
	private CardIssuerWithDataCompleteFlagsQuery(EntityManager entityManager) {
		// The base query is null here because createQuery replaces it with a SELECT that depends
		// on the include flags.
		super(Object[].class, entityManager, "ci", null);
	}
	
	public CardIssuerWithDataCompleteFlagsQuery withCardIssuerId(long id) {
		this.addCondition("ci.id=:cardIssuerId", "cardIssuerId", id);
		return this;
	}
	
	public CardIssuerWithDataCompleteFlagsQuery includeCardIssuerDataCompleteFlag() {
		this.includeCardIssuerDataCompleteFlag = true;
		return this;
	}
	
	public CardIssuerWithDataCompleteFlagsQuery includeCardDataCompleteFlag() {
		this.includeCardDataCompleteFlag = true;
		return this;
	}

	public CardIssuerWithDataCompleteFlagsQuery withUsername(String username) {
		this.addCondition("user.username=:username", "username", username);
		return this;
	}
	
	/**
	 * The sort key ranks confirmed issuers with incomplete data 0, confirmed and complete 1,
	 * unconfirmed 2 and any other status 3. Ascending order therefore lists
	 * confirmed-but-incomplete issuers first. The completeness test reflects the include flags at
	 * the moment of this call, so call the include methods first.
	 */
	public void addAscSortedByStatus() {
		String isDataCompleteHqlExpression = createIsDataCompleteHqlExpression("ci");
		this.addAscOrderBy("(" 
								+ "CASE "
									+ "WHEN ci.registrationStatus = :registrationStatusConfirmed AND NOT " + isDataCompleteHqlExpression + " THEN 0 "
									+ "WHEN ci.registrationStatus = :registrationStatusConfirmed THEN 1 "
									+ "WHEN ci.registrationStatus = :registrationStatusUnconfirmed THEN 2 "
									+ "ELSE 3 "
								+ "END"
							+ ")");
		this.addParameter("registrationStatusConfirmed", CardIssuerRegistrationStatusEnum.CONFIRMED);
		this.addParameter("registrationStatusUnconfirmed", CardIssuerRegistrationStatusEnum.UNCONFIRMED);
	}
		
	
	/**
	 * Only two setups work: the issuer flag alone, or both flags. Without
	 * includeCardIssuerDataCompleteFlag this throws IllegalStateException. Each row holds ci, then
	 * the issuer flag, then the card flag when it was requested.
	 */
	@Override
	protected <S> TypedQuery<S> createQuery(Class<S> clazz, boolean count) {
		if(this.includeCardIssuerDataCompleteFlag) {
			if(this.includeCardDataCompleteFlag) {
				setBaseQuery("SELECT ci, " + createIsCardIssuerDataCompleteHqlExpression("ci") + "as hasCardIssuerDataComplete," + createIsCardDataCompleteHqlExpression("ci") + " as hasCardDataComplete FROM CardIssuer ci");
			}
			else {
				setBaseQuery("SELECT ci, " + createIsCardIssuerDataCompleteHqlExpression("ci") + " as hasCardIssuerDataComplete FROM CardIssuer ci");
			}
		}
		else {
			throw new IllegalStateException("not supported yet");
		}
		
		return super.createQuery(clazz, count);
	}

	private String createIsDataCompleteHqlExpression(String cardIssuerAlias) {
		String isCardIssuerDataCompleteHqlCondition = CardIssuerWithDataCompleteFlagsQuery.createIsCardIssuerDataCompleteHqlCondition(cardIssuerAlias);
		if(this.includeCardIssuerDataCompleteFlag) {
			if(this.includeCardDataCompleteFlag) {
				String isCardDataCompleteHqlCondition = CardIssuerWithDataCompleteFlagsQuery.createIsCardDataCompleteHqlCondition(cardIssuerAlias);
				// The outer parentheses keep the whole conjunction together when
				// addAscSortedByStatus prefixes it with NOT.
				return "(" + isCardIssuerDataCompleteHqlCondition + " AND " + isCardDataCompleteHqlCondition + ")";
			}
			else {
				return "(" + isCardIssuerDataCompleteHqlCondition + ")";
			}
		}
		else {
			throw new IllegalStateException("not supported yet");
		}
	}

	public static String createIsCardIssuerDataCompleteHqlExpression(String cardIssuerAlias) {
		// CASE turns the bare predicate into a boolean value that can be used as a select column.
		// The surrounding spaces let callers concatenate it directly.
		return " (CASE WHEN " + createIsCardIssuerDataCompleteHqlCondition(cardIssuerAlias) + " THEN TRUE ELSE False END) ";
	}

	public static String createIsCardIssuerDataCompleteHqlCondition(String cardIssuerAlias) {
		String companyCond = isNotEmptyCond(cardIssuerAlias + ".company");
		String numberOfCardsCond = isNotEmptyCond(cardIssuerAlias + ".numberOfCards");
		String emailCond = isNotEmptyCond(cardIssuerAlias + ".email");
		
		return companyCond + " AND " + numberOfCardsCond + " AND " + emailCond;
	}

	public static String createIsCardDataCompleteHqlExpression(String cardIssuerAlias) {
		return " (CASE WHEN " + createIsCardDataCompleteHqlCondition(cardIssuerAlias) + " THEN True ELSE False END) ";
	}

	private static String createIsCardDataCompleteHqlCondition(String cardIssuerAlias) {
		String cardNameCond = isNotEmptyCond(cardIssuerAlias + ".cardName");
		String logoCond = isNotEmptyCond(cardIssuerAlias + ".logo");
		// This field gets only a null check and is not compared with an empty string.
		String availableCardSpaceCond = cardIssuerAlias + ".availableCardSpaceInBytes IS NOT NULL";
		
		return cardNameCond + " AND " + logoCond + " AND " + availableCardSpaceCond;
	}

	/**
	 * @param field	the hql field
	 * @return		the predicate checking whether the field is not empty
	 */
	private static String isNotEmptyCond(String field) {
		// For ci.email this yields ci.email IS NOT NULL AND ci.email!=''. The result has no
		// parentheses, so it composes as intended only inside AND chains or when wrapped in
		// parentheses.
		return field + " IS NOT NULL AND " + field + "!=''";
	}
}
