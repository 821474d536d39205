/*
 * Card-issuer lookups built from query objects supplied by the injected DomainQueryFactory held in
 * AbstractDao. Several reads ask for extra boolean columns next to the entity, so rows come back
 * as Object[] with the CardIssuer in column 0 and the data-complete flags after it, and those
 * flags are copied onto the entity through its setters before it is returned. Every method creates
 * a fresh query object, so no query state is shared between calls on this singleton. The existence
 * checks simply reuse the matching lookups.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerRegistrationStatusEnum;
import com.ralvelor.appstore.entity.dto.ApplicationDto;
import com.ralvelor.appstore.entity.dto.CardIssuerDto;
import com.ralvelor.appstore.query.ApplicationWithApprovedAppConditionQuery;
import com.ralvelor.appstore.query.ApplicationWithApprovedAppSummaryQuery;
import com.ralvelor.appstore.query.CardIssuerQuery;
import com.ralvelor.appstore.query.CardIssuerWithCompleteDataQuery;
import com.ralvelor.appstore.query.CardIssuerWithDataCompleteFlagsQuery;
import com.ralvelor.appstore.repository.CardIssuerRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@Singleton
public class CardIssuerDao extends AbstractDao<CardIssuer>
		implements CardIssuerRepository {

	@Inject
	public CardIssuerDao(DomainQueryFactory domainQueryFactory) {
		super(domainQueryFactory);
	}

	@Override
	public CardIssuer getByIdWithAppDataComplete(long id) throws EntityNotFoundInRepoException {
		CardIssuerWithDataCompleteFlagsQuery ciWithDataCompleteFlagsQuery =
				domainQueryFactory.newCardIssuerWithDataCompleteFlagsQuery();
		// resultWithDataCompleteFlagToCardIssuer reads columns 1 and 2 as the card-issuer and card
		// flags, so both flags must be requested here or column 2 will be missing.
		ciWithDataCompleteFlagsQuery.includeCardIssuerDataCompleteFlag();
		ciWithDataCompleteFlagsQuery.includeCardDataCompleteFlag();
		ciWithDataCompleteFlagsQuery.withCardIssuerId(id);
		
		// The exception is built lazily through the supplier, only when no row matches, and
		// carries the entity class and the requested id.
		Object[] result = ciWithDataCompleteFlagsQuery.getSingleResultOrThrow(
				() -> EntityNotFoundInRepoException.newInstance(CardIssuer.class, id));
		
		return resultWithDataCompleteFlagToCardIssuer(result);
	}

	/**
	 * Plain entity lookup with no flag columns, so the data-complete setters are not called on the
	 * returned issuer.
	 */
	@Override
	public CardIssuer getById(long id) throws EntityNotFoundInRepoException {
		CardIssuerQuery cardIssuerQuery = domainQueryFactory.newCardIssuerQuery();
		cardIssuerQuery.withId(id);
		return cardIssuerQuery
				.getSingleResultOrThrow(() -> EntityNotFoundInRepoException.newInstance(CardIssuer.class, id));
	}

	@Override
	public Optional<CardIssuer> getByUsername(String username) {
		CardIssuerWithDataCompleteFlagsQuery ciWithDataCompleteFlagsQuery =
				domainQueryFactory.newCardIssuerWithDataCompleteFlagsQuery();
		ciWithDataCompleteFlagsQuery.includeCardIssuerDataCompleteFlag();
		// Only the card-issuer flag is requested, so each row has two columns and is unpacked
		// inline instead of through the three-column helper; the card data flag stays unset on the
		// result.
		ciWithDataCompleteFlagsQuery.withUsername(username);
		
		Optional<Object[]> optionalResult = ciWithDataCompleteFlagsQuery.getSingleResult();
		// An unknown username gives an empty Optional rather than an exception, unlike the id
		// lookups.
		if (!optionalResult.isPresent()) {
			return Optional.empty();
		}
		
		Object[] result = optionalResult.get();
		
		CardIssuer cardIssuer = getColumn(result, 0);
		boolean isUserDataComplete = getColumn(result, 1);
		cardIssuer.setIsCardIssuerDataComplete(isUserDataComplete);
		
		return Optional.of(cardIssuer);
	}

	@Override
	public boolean existsWithUsername(String username) {
		// Runs the whole flag query just to test presence, so it costs the same as a full lookup.
		return getByUsername(username).isPresent();
	}

	@Override
	public List<ApplicationDto> getApplications(CardIssuer cardIssuer) {
		ApplicationWithApprovedAppSummaryQuery appWithApprAppDataQuery =
				domainQueryFactory.newApplicationWithApprovedAppSummaryQuery();
		// These filters match those in getApplication, so an application hidden from this list
		// also can't be fetched by id.
		appWithApprAppDataQuery.withCardIssuer(cardIssuer);
		//we don't want to display application without AppProvider to Card Issuer because without
		//provider name we cannot identify application. Normally it shouldn't happen
		appWithApprAppDataQuery.withApplicationProviderIsNotNull();
		//we don't want to display application without complete data to Card Issuer
		appWithApprAppDataQuery.withApplicationDataIsComplete();
		
		appWithApprAppDataQuery.withUnpublishedOnIsNullIfNotApprovedOrRevoked();
		
		
		
		// Approval status is the primary key of the sort; app name and then provider name only
		// break ties inside the same status.
		appWithApprAppDataQuery.addAscSortedByApprovalStatus();
		appWithApprAppDataQuery.addAscSortedByAppName();
		appWithApprAppDataQuery.addAscSortedByAppProviderName();
		
		return appWithApprAppDataQuery.getResultList();
	}
	
	@Override
	public Optional<Application> getApplication(long cardIssuerId, long applicationId) {
		ApplicationWithApprovedAppConditionQuery appWithApprAppCondQuery =
				domainQueryFactory.newApplicationWithApprovedAppConditionQuery();
		appWithApprAppCondQuery.withCardIssuerId(cardIssuerId);
		appWithApprAppCondQuery.withApplicationId(applicationId);
		//we don't want to display application without AppProvider to Card Issuer because without
		//provider name Card Issuer cannot identify application. Normally it shouldn't happen
		appWithApprAppCondQuery.withApplicationProviderIsNotNull();
		//we don't want to display application without complete data to Card Issuer
		appWithApprAppCondQuery.withApplicationDataIsComplete();
		appWithApprAppCondQuery.withUnpublishedOnIsNullIfNotApprovedOrRevoked();
		
		// Empty when the application doesn't belong to the issuer or is removed by any of the
		// filters above.
		return appWithApprAppCondQuery.getSingleApplicationResult();
	}

	@Override
	public Optional<CardIssuer> getByNdefUrlToken(String ndefUrlToken) {
		CardIssuerQuery cardIssuerQuery = domainQueryFactory.newCardIssuerQuery();
		cardIssuerQuery.withNdefUrlToken(ndefUrlToken);
		
		// Empty Optional when no issuer has the token; existsWithNdefUrlToken relies on this.
		return cardIssuerQuery.getSingleResult();
	}

	@Override
	public boolean existsWithNdefUrlToken(String ndefUrlToken) {
		return getByNdefUrlToken(ndefUrlToken).isPresent();
	}

	@Override
	public List<CardIssuerDto> getUnconfirmedCardIssuers() {
		CardIssuerQuery cardIssuerQuery = domainQueryFactory.newCardIssuerQuery();
		cardIssuerQuery.withRegistrationStatus(CardIssuerRegistrationStatusEnum.UNCONFIRMED);
		
		// The sort keys are entity property names given as strings, so renaming those fields
		// requires updating these literals.
		cardIssuerQuery.addAscSortedBy("company");
		cardIssuerQuery.addAscSortedBy("email");
		
		// Each CardIssuer row is mapped through createCardIssuerDto, so callers receive DTOs, not
		// entities.
		return cardIssuerQuery.getResultList(this::createCardIssuerDto);
	}
	
	@Override
	public int getNumberOfUnconfirmedCardIssuers() {
		CardIssuerQuery cardIssuerQuery = domainQueryFactory.newCardIssuerQuery();
		// Same filter as getUnconfirmedCardIssuers without sorting, so the count agrees with that
		// list's size.
		cardIssuerQuery.withRegistrationStatus(CardIssuerRegistrationStatusEnum.UNCONFIRMED);
		
		return cardIssuerQuery.getResultSize();
	}

	private CardIssuerDto createCardIssuerDto(CardIssuer cardIssuer) {
		return CardIssuerDto.newInstance(cardIssuer);
	}

	@Override
	public List<CardIssuer> getAll() {
		CardIssuerWithDataCompleteFlagsQuery ciWithDataCompleteFlagsQuery =
				domainQueryFactory.newCardIssuerWithDataCompleteFlagsQuery();
		// Same two flags as getByIdWithAppDataComplete without an id filter, so every row fits the
		// three-column helper.
		ciWithDataCompleteFlagsQuery.includeCardIssuerDataCompleteFlag();
		ciWithDataCompleteFlagsQuery.includeCardDataCompleteFlag();
		
		ciWithDataCompleteFlagsQuery.addAscSortedByStatus();
		// Status is the primary sort; company and then cardName order issuers within the same
		// status.
		ciWithDataCompleteFlagsQuery.addAscSortedBy("company");
		ciWithDataCompleteFlagsQuery.addAscSortedBy("cardName");
		
		List<Object[]> result = ciWithDataCompleteFlagsQuery.getResultList();
		
		return result.stream()
				.map(CardIssuerDao::resultWithDataCompleteFlagToCardIssuer)
				.collect(Collectors.toList());
	}

	@Override
	public List<CardIssuer> getAllWithCompleteData() {
		CardIssuerWithCompleteDataQuery cardIssuerWithCompleteDataQuery =
				domainQueryFactory.newCardIssuerWithCompleteDataQuery();
		// Entities are returned as-is, with no flag columns and no setter calls.
		return cardIssuerWithCompleteDataQuery.getResultList();
	}
	
	/**
	 * Static so it can serve as a method reference in getAll's stream as well as a direct call in
	 * getByIdWithAppDataComplete.
	 */
	private static CardIssuer resultWithDataCompleteFlagToCardIssuer(Object[] result) {
		CardIssuer cardIssuer = getColumn(result, 0);
		boolean isUserDataComplete = getColumn(result, 1);
		boolean isCardDataComplete = getColumn(result, 2);
		cardIssuer.setIsCardIssuerDataComplete(isUserDataComplete);
		cardIssuer.setIsCardDataComplete(isCardDataComplete);
		
		return cardIssuer;
	}
}
