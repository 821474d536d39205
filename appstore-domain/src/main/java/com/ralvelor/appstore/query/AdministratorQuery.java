/*
 * Builds an Administrator query rooted at alias "a", created only through newInstance;
 * withUsername narrows it to the administrator whose linked user has the given username and
 * returns the same builder for chaining.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.Administrator;

import javax.persistence.EntityManager;

public class AdministratorQuery extends AbstractDomainQuery<Administrator> implements DomainQuery<Administrator> {

    private AdministratorQuery(EntityManager entityManager) {
        super(Administrator.class, entityManager, "a");
    }

    public static AdministratorQuery newInstance(EntityManager entityManager) {
        return new AdministratorQuery(entityManager);
    }

    public AdministratorQuery withUsername(String username) {
        addCondition("a.user.username=:username", "username", username);
        return this;
    }
}
