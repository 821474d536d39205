/*
 * Loads a KeyReference by id with a query from the injected DomainQueryFactory.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.query.KeyReferenceQuery;
import com.ralvelor.appstore.repository.KeyReferenceRepository;

@Singleton
public class KeyReferenceDao extends AbstractDao<KeyReference>
		implements KeyReferenceRepository {
	
	@Inject
	public KeyReferenceDao(DomainQueryFactory domainQueryFactory) {
		super(domainQueryFactory);
	}

	@Override
	public KeyReference getById(long id) throws EntityNotFoundInRepoException {
		KeyReferenceQuery keyReferenceQuery = domainQueryFactory.newKeyReferenceQuery();
		keyReferenceQuery.withId(id);
		// When no row has the id, the supplier builds an EntityNotFoundInRepoException carrying
		// the KeyReference class and that id.
		return keyReferenceQuery
				.getSingleResultOrThrow(() -> EntityNotFoundInRepoException.newInstance(KeyReference.class, id));
	}
}
