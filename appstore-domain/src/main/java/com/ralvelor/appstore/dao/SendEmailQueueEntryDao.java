/*
 * Fetches the queued email entry with the earliest insertedOn time.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.entity.SendEmailQueueEntry;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;

import java.util.List;
import java.util.Optional;

import javax.persistence.TypedQuery;

@Singleton
public class SendEmailQueueEntryDao extends AbstractDao<SendEmailQueueEntry>
		implements SendEmailQueueEntryRepository {
	
	@Inject
	public SendEmailQueueEntryDao(DomainQueryFactory domainQueryFactory) {
		super(domainQueryFactory);
	}

	@Override
	public Optional<SendEmailQueueEntry> getOldestEntry() {
		TypedQuery<SendEmailQueueEntry> query = entityManagerProvider.get()
				.createQuery("FROM SendEmailQueueEntry WHERE insertedOn=(SELECT MIN(insertedOn) FROM SendEmailQueueEntry)",
						SendEmailQueueEntry.class);
		
		List<SendEmailQueueEntry> resultList = query.getResultList();
		
		if (resultList.isEmpty()) {
			return Optional.empty();
		}
		
		return Optional.of(resultList.get(0));
	}
}
