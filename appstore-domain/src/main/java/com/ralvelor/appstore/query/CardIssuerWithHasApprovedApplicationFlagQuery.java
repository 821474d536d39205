/*
 * Lists card issuers whose issuer data and card data are both complete. Each issuer is paired with
 * a flag saying whether the given application provider has at least one unrevoked approved
 * application for it. The constructor fixes the filters and the ordering. withAppProviderId must
 * be called before execution because the base query's subquery uses :appProviderId. getResultList
 * fetches raw rows and maps each one into a CardIssuerApprovedApplicationDto.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;

import java.util.List;

import javax.persistence.EntityManager;

public class CardIssuerWithHasApprovedApplicationFlagQuery extends AbstractDomainQuery<CardIssuerApprovedApplicationDto> implements DomainQuery<CardIssuerApprovedApplicationDto> {
	/**
	 * The subquery counts ApprovedApplication rows for this issuer whose application belongs to
	 * the provider and whose revocationOn is null. A count above 0 gives true.
	 */
	private static final String BASE_QUERY = "SELECT ci, ((SELECT COUNT(*) FROM ApprovedApplication aa JOIN aa.application a WHERE aa.cardIssuer=ci AND a.applicationProvider.id=:appProviderId AND aa.revocationOn IS NULL)>0) as hasApprovedApplication FROM CardIssuer ci";

	public static CardIssuerWithHasApprovedApplicationFlagQuery newInstance(EntityManager entityManager) {
		return new CardIssuerWithHasApprovedApplicationFlagQuery(entityManager);
	}
	
	private CardIssuerWithHasApprovedApplicationFlagQuery(EntityManager entityManager) {
		super(CardIssuerApprovedApplicationDto.class, entityManager, "ci", BASE_QUERY);
		this.addCondition(CardIssuerWithDataCompleteFlagsQuery.createIsCardIssuerDataCompleteHqlExpression("ci") + " IS True");
		this.addCondition(CardIssuerWithDataCompleteFlagsQuery.createIsCardDataCompleteHqlExpression("ci") + " IS True");
		// Sorting the flag in descending order puts issuers with an approved application ahead of
		// the rest.
		this.addDescOrderBy("hasApprovedApplication");
	}
	
	public CardIssuerWithHasApprovedApplicationFlagQuery withAppProviderId(long appProviderId) {
		this.addParameter("appProviderId", appProviderId);
		return this;
	}

	@Override
	public List<CardIssuerApprovedApplicationDto> getResultList() {
		// Rows come back as Object[] because of the two-column select and are converted one by
		// one.
		return super.getResultList(Object[].class, this::rowToCardIssuerApprovedApplicationDto);
	}
	
	private CardIssuerApprovedApplicationDto rowToCardIssuerApprovedApplicationDto(Object[] row) {
		CardIssuer cardIssuer = getColumn(row, 0);
		Boolean hasApprovedApplication = getColumn(row, 1);
		
		return CardIssuerApprovedApplicationDto.builder()
				.id(cardIssuer.getId())
				.company(cardIssuer.getCompany())
				.email(cardIssuer.getEmail())
				.cardName(cardIssuer.getCardName())
				.numberOfCards(cardIssuer.getNumberOfCards())
				.countryIsoCode(cardIssuer.getCountryIsoCode())
				.industrySectorNaicsNr(cardIssuer.getIndustrySectorNaicsNr())
				.linkedInUrl(cardIssuer.getLinkedInUrl())
				.phone(cardIssuer.getPhone())
				.homepage(cardIssuer.getHomepage())
				.addressName(cardIssuer.getAddressName())
				.addressStreet(cardIssuer.getAddressStreet())
				.addressZipCity(cardIssuer.getAddressZipCity())
				.addressCountry(cardIssuer.getAddressCountry())
				.hasApprovedApplication(hasApprovedApplication)
				.build();
	}
}
