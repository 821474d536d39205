package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.NumberOfCardsEnum;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;

import java.util.List;

import javax.persistence.EntityManager;

public class CardIssuerWithHasApprovedApplicationFlagQuery extends AbstractDomainQuery<CardIssuerApprovedApplicationDto> implements DomainQuery<CardIssuerApprovedApplicationDto> {
	/**
	 * The flag is true when the issuer has at least one approved, unrevoked application from the
	 * given provider. :appProviderId is only bound by withAppProviderId, so call it before
	 * running.
	 */
	private static final String BASE_QUERY = "SELECT ci, ((SELECT COUNT(*) FROM ApprovedApplication aa JOIN aa.application a WHERE aa.cardIssuer=ci AND a.applicationProvider.id=:appProviderId AND aa.revocationOn IS NULL)>0) as hasApprovedApplication FROM CardIssuer ci";

	public static CardIssuerWithHasApprovedApplicationFlagQuery newInstance(EntityManager entityManager) {
		return new CardIssuerWithHasApprovedApplicationFlagQuery(entityManager);
	}
	
	private CardIssuerWithHasApprovedApplicationFlagQuery(EntityManager entityManager) {
		super(CardIssuerApprovedApplicationDto.class, entityManager, "ci", BASE_QUERY);
		// Only issuers whose own data and card data are both complete are listed.
		this.addCondition(CardIssuerWithDataCompleteFlagsQuery.createIsCardIssuerDataCompleteHqlExpression("ci") + " IS True");
		this.addCondition(CardIssuerWithDataCompleteFlagsQuery.createIsCardDataCompleteHqlExpression("ci") + " IS True");
		// Issuers that already have an approved application come first.
		this.addDescOrderBy("hasApprovedApplication");
	}
	
	public CardIssuerWithHasApprovedApplicationFlagQuery withAppProviderId(long appProviderId) {
		this.addParameter("appProviderId", appProviderId);
		return this;
	}

	@Override
	public List<CardIssuerApprovedApplicationDto> getResultList() {
		// Rows are read as Object[] and mapped to the DTO. Column 0 is the issuer and column 1 the
		// flag.
		return super.getResultList(Object[].class, this::rowToCardIssuerApprovedApplicationDto);
	}
	
	private CardIssuerApprovedApplicationDto rowToCardIssuerApprovedApplicationDto(Object[] row) {
		CardIssuer cardIssuer = getColumn(row, 0);
		
		long id = cardIssuer.getId();
		String company = cardIssuer.getCompany();
		String email = cardIssuer.getEmail();
		String cardName = cardIssuer.getCardName();
		NumberOfCardsEnum numberOfCards = cardIssuer.getNumberOfCards();
		String countryIsoCode = cardIssuer.getCountryIsoCode();
		String industrySectorNaicsNr = cardIssuer.getIndustrySectorNaicsNr();
		String linkedInUrl = cardIssuer.getLinkedInUrl();
		String phone = cardIssuer.getPhone();
		String homepage = cardIssuer.getHomepage();
		String addressName = cardIssuer.getAddressName();
		String addressStreet = cardIssuer.getAddressStreet();
		String addressZipCity = cardIssuer.getAddressZipCity();
		String addressCountry = cardIssuer.getAddressCountry();
		Boolean hasApprovedApplication = getColumn(row, 1);
		
		return CardIssuerApprovedApplicationDto.builder()
				.id(id)
				.company(company)
				.email(email)
				.cardName(cardName)
				.numberOfCards(numberOfCards)
				.countryIsoCode(countryIsoCode)
				.industrySectorNaicsNr(industrySectorNaicsNr)
				.linkedInUrl(linkedInUrl)
				.phone(phone)
				.homepage(homepage)
				.addressName(addressName)
				.addressStreet(addressStreet)
				.addressZipCity(addressZipCity)
				.addressCountry(addressCountry)
				.hasApprovedApplication(hasApprovedApplication)
				.build();
	}
}
