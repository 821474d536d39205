/*
 * Builds ApplicationProvider queries rooted at alias "ap". Each filter method adds one condition
 * with its own named parameter and returns the same builder, so filters on id, on the linked
 * user's username and on registration status can be chained on one query.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;

import javax.persistence.EntityManager;

public class ApplicationProviderQuery extends AbstractDomainQuery<ApplicationProvider> implements DomainQuery<ApplicationProvider> {
    
    private ApplicationProviderQuery(EntityManager entityManager) {
        super(ApplicationProvider.class, entityManager, "ap");
    }

    public static ApplicationProviderQuery newInstance(EntityManager entityManager) {
        return new ApplicationProviderQuery(entityManager);
    }

    public ApplicationProviderQuery withId(long id) {
        this.addCondition("ap.id=:id",  "id", id);
        return this;
    }

    /**
     * The username lives on the provider's associated user, not on the provider itself.
     */
    public ApplicationProviderQuery withUsername(String username) {
        this.addCondition("ap.user.username=:username", "username", username);
        return this;
    }
    
    public ApplicationProviderQuery withRegistrationStatus(ApplicationProviderRegistrationStatusEnum registrationStatus) {
        this.addCondition("ap.registrationStatus=:registrationStatus", "registrationStatus", registrationStatus);
        return this;
    }
}
