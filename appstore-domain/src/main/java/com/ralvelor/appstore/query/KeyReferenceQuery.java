/*
 * Builds a KeyReference query under alias kr. withId restricts it to one id through the named
 * parameter id and returns the same instance for chaining.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.KeyReference;

import javax.persistence.EntityManager;

public class KeyReferenceQuery extends AbstractDomainQuery<KeyReference> implements DomainQuery<KeyReference> {
	private KeyReferenceQuery(EntityManager entityManager) {
		super(KeyReference.class, entityManager, "kr");
	}
	
	public static KeyReferenceQuery newInstance(EntityManager entityManager) {
		return new KeyReferenceQuery(entityManager);
	}
	
	public KeyReferenceQuery withId(long id) {
		this.addCondition("kr.id=:id", "id", id);
		return this;
	}
}
