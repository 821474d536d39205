/*
 * Reads and updates the dedicated slots of a card issuer with JPQL run directly on the entity
 * manager from AbstractDao. A slot is released by clearing its application rather than being
 * deleted; free slots are later found again by size, getSizesOfReusableSlots listing the distinct
 * free sizes and getReusableDedicatedSlot taking one slot of a chosen size. Aggregates use
 * COALESCE so an issuer without slots yields 0 instead of null.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.LogoUrlBuilder;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.DedicatedSlot;
import com.ralvelor.appstore.entity.dto.DedicatedSlotDto;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

@Singleton
public class DedicatedSlotDao extends AbstractDao<DedicatedSlot>
		implements DedicatedSlotRepository {
	
	@Inject
	public DedicatedSlotDao(DomainQueryFactory domainQueryFactory) {
		super(domainQueryFactory);
	}
	
	@Override
	public int getQuotaLimitOfDedicatedSlotsInBytes(CardIssuer cardIssuer) {
		// SUM over no rows is null, so COALESCE turns it into 0; slots of 1000 and 2000 bytes give
		// 3000. The Long result is narrowed to int.
		TypedQuery<Long> query = entityManagerProvider.get().createQuery(
				"SELECT COALESCE(SUM(quotaLimit), 0) FROM DedicatedSlot WHERE cardIssuer=:cardIssuer",
				Long.class);
		query.setParameter("cardIssuer", cardIssuer);
		
		return query.getSingleResult().intValue();
	}
	
	@Override
	public List<DedicatedSlotDto> getDedicatedSlots(CardIssuer cardIssuer) {
		// LEFT JOIN keeps slots with no application; such rows carry null in all three application
		// columns, which rowToDedicatedSlotDto treats as reusable.
		TypedQuery<Object[]> query = entityManagerProvider.get().createQuery(
				"SELECT ds.quotaLimit, a.appName, a.appProviderName, a.id "
				+ "FROM DedicatedSlot ds LEFT JOIN ds.application a "
				+ "WHERE ds.cardIssuer=:cardIssuer "
				+ "ORDER BY a.appName, a.appProviderName",
				Object[].class);
		query.setParameter("cardIssuer", cardIssuer);
		
		List<Object[]> resultList = query.getResultList();
		
		return resultList.stream()
				.map(this::rowToDedicatedSlotDto)
				.collect(Collectors.toList());
	}

	@Override
	public int getMaximalDamSlotNo(CardIssuer cardIssuer) {
		// Slots numbered 1 and 3 give 3; an issuer without slots gives 0.
		TypedQuery<Integer> query = entityManagerProvider.get().createQuery(
				"SELECT COALESCE(MAX(damSlotNo), 0) FROM DedicatedSlot WHERE cardIssuer=:cardIssuer",
				Integer.class);
		query.setParameter("cardIssuer", cardIssuer);
		return query.getSingleResult();
	}

	@Override
	public DedicatedSlot getDedicatedSlot(CardIssuer cardIssuer, Application application) {
		TypedQuery<DedicatedSlot> query = entityManagerProvider.get().createQuery(
				"FROM DedicatedSlot WHERE cardIssuer=:cardIssuer AND application=:application",
				DedicatedSlot.class);
		query.setParameter("cardIssuer", cardIssuer);
		query.setParameter("application", application);
		
		// JPA getSingleResult throws NoResultException when no slot matches and
		// NonUniqueResultException when several do.
		return query.getSingleResult();
	}

	@Override
	public void releaseDedicatedSlot(CardIssuer cardIssuer, Application application) {
		Query query = entityManagerProvider.get().createQuery(
				"UPDATE DedicatedSlot SET application=NULL WHERE cardIssuer=:cardIssuer AND application=:application");
		query.setParameter("cardIssuer", cardIssuer);
		query.setParameter("application", application);
		query.executeUpdate();
	}

	@Override
	public List<Integer> getSizesOfReusableSlots(CardIssuer cardIssuer) {
		TypedQuery<Integer> query = entityManagerProvider.get().createQuery(
				"SELECT DISTINCT quotaLimit FROM DedicatedSlot WHERE cardIssuer=:cardIssuer AND application IS NULL "
				+ "ORDER BY quotaLimit",
				Integer.class);
		query.setParameter("cardIssuer", cardIssuer);
		
		return query.getResultList();
	}

	@Override
	public Optional<DedicatedSlot> getReusableDedicatedSlot(CardIssuer cardIssuer, int quotaLimit) {
		TypedQuery<DedicatedSlot> query = entityManagerProvider.get().createQuery(
				"FROM DedicatedSlot WHERE cardIssuer=:cardIssuer AND quotaLimit=:quotaLimit AND application IS NULL",
				DedicatedSlot.class);
		query.setParameter("cardIssuer", cardIssuer);
		query.setParameter("quotaLimit", quotaLimit);
		//just to make sure that we don't fetch more than one
		query.setMaxResults(1);
		
		// A list is used instead of getSingleResult so that no match returns empty rather than
		// throwing; with no ORDER BY, which of several equal-sized free slots comes back is not
		// fixed.
		List<DedicatedSlot> dedicatedSlots = query.getResultList();
		
		if (dedicatedSlots.isEmpty()) {
			return Optional.empty();
		}
		
		return Optional.of(dedicatedSlots.get(0));
	}
	
	private DedicatedSlotDto rowToDedicatedSlotDto(Object[] row) {
		// Column indexes follow the order of the SELECT in getDedicatedSlots.
		int quotaLimit = getColumn(row, 0);
		String appName = getColumn(row, 1);
		String appProviderName = getColumn(row, 2);
		Long applicationId = getColumn(row, 3);
		// a slot without an assigned application can be reused
		boolean isReusable = appName == null && appProviderName == null && applicationId == null;
		
		DedicatedSlotDto.Builder dedicatedSlotDtoBuilder = DedicatedSlotDto.builder()
				.quotaLimit(quotaLimit)
				.appName(appName)
				.appProviderName(appProviderName)
				.applicationId(applicationId)
				.isReusable(isReusable);
		
		// A logo URL is only built when an application is assigned; free slots get none.
		if (applicationId != null) {
			dedicatedSlotDtoBuilder.imageUrl(LogoUrlBuilder.buildApplicationLogoUrl(applicationId));
		}
		
		return dedicatedSlotDtoBuilder.build();
	}
}
