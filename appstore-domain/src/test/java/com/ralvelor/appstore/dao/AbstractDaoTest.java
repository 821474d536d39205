/*
 * Base class for DAO tests. setUp resets the schema, builds the entity manager factory once, opens
 * a new entity manager with a DomainQueryFactory that hands out that manager, and begins a
 * transaction; tearDown rolls back anything uncommitted and closes the manager. Tests build data
 * with the cardIssuer, applicationProvider and approve helpers, each persisting into the current
 * transaction. They then call commit so the DAOs under test read committed rows rather than the
 * instances held in the persistence context.
 */
package com.ralvelor.appstore.dao;

import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationProviderRegistrationStatusEnum;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerRegistrationStatusEnum;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.entity.NumberOfCardsEnum;
import com.ralvelor.appstore.entity.User;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;

/**
 * Each test starts on a fresh schema, inside a transaction of its own entity manager.
 */
public abstract class AbstractDaoTest {

    /**
     * Static and created lazily, so one factory is shared by every test in the JVM while the
     * schema under it is rebuilt before each test.
     */
    private static EntityManagerFactory entityManagerFactory;

    protected EntityManager entityManager;
    protected DomainQueryFactory domainQueryFactory;

    @Before
    public void setUp() {
        TestDatabase.reset();
        if (entityManagerFactory == null) {
            entityManagerFactory = Persistence.createEntityManagerFactory("appstore", TestDatabase.jpaProperties());
        }
        entityManager = entityManagerFactory.createEntityManager();
        // The lambda reads the entityManager field on each call, so the query factory always hands
        // out the current test's manager.
        domainQueryFactory = DomainQueryFactory.newInstance(() -> entityManager);
        entityManager.getTransaction().begin();
    }

    @After
    public void tearDown() {
        // A test may have ended its transaction itself, and JPA throws when rolling back an
        // inactive transaction, so the state is checked first.
        if (entityManager.getTransaction().isActive()) {
            entityManager.getTransaction().rollback();
        }
        entityManager.close();
    }

    /**
     * Commits what the test stored so far and starts a new transaction with an empty context.
     */
    protected void commit() {
        entityManager.getTransaction().commit();
        // Clearing detaches every loaded entity, so later reads build fresh objects from the
        // committed rows instead of returning the instances the test created.
        entityManager.clear();
        entityManager.getTransaction().begin();
    }

    protected CardIssuer cardIssuer(String company, boolean isConfirmed, boolean isCardDataComplete) {
        // A confirmed issuer gets a user named ci-<company>, CONFIRMED status, a confirmation time
        // and an ndef token; an unconfirmed one gets an empty user and nulls for both.
        CardIssuer cardIssuer = CardIssuer.builder().company(company).email(company + "@issuer.test")
                .user(isConfirmed ? User.newInstance("ci-" + company, "hash", "salt", 1) : User.newInstance())
                .registrationStatus(isConfirmed ? CardIssuerRegistrationStatusEnum.CONFIRMED
                        : CardIssuerRegistrationStatusEnum.UNCONFIRMED)
                .registrationConfirmedOn(isConfirmed ? 1_700_000_000L : null)
                .ndefUrlToken(isConfirmed ? "token-" + company : null).cardType(CardTypeEnum.EV2)
                .hasSharedSlotApproval(false).build();
        cardIssuer.setNumberOfCards(NumberOfCardsEnum.LESS_THAN_5000);
        // Card name, logo and card space are set only for complete data, and the DAO tests rely on
        // this to tell complete issuers from incomplete ones.
        if (isCardDataComplete) {
            cardIssuer.setCardName(company + " card");
            cardIssuer.setLogo(new byte[] { 1 });
            cardIssuer.setAvailableCardSpaceInBytes(4096);
        }
        entityManager.persist(cardIssuer);
        return cardIssuer;
    }

    /**
     * A provider with its application; a complete application gets all the data it needs.
     */
    protected ApplicationProvider applicationProvider(String name, boolean isConfirmed, boolean isAppDataComplete) {
        ApplicationProvider provider = ApplicationProvider.builder().name(name).email(name + "@provider.test")
                .user(isConfirmed ? User.newInstance("ap-" + name, "hash", "salt", 1) : User.newInstance())
                .registrationStatus(isConfirmed ? ApplicationProviderRegistrationStatusEnum.CONFIRMED
                        : ApplicationProviderRegistrationStatusEnum.UNCONFIRMED)
                .registrationConfirmedOn(isConfirmed ? 1_700_000_000L : null).build();
        Application application = Application.builder().appProviderName(name).applicationProvider(provider).build();
        application.setAppName(name + " app");
        if (isAppDataComplete) {
            application.setDescription("the app of " + name);
            application.setAppProviderPersoEndpointUrl("https://" + name + ".test/perso");
            application.setAppProviderDeleteEndpointUrl("https://" + name + ".test/delete");
            // Gives each provider its own-looking preferred AID. hashCode may be negative, and so
            // may the remainder: a remainder of -5 gives 0xFFFFB, below 0x100000.
            application.setPreferredAid(0x100000 + name.hashCode() % 0x10000);
            application.setLogo(new byte[] { 1 });
            application.setQuotaLimit(256);
            application.setNumberOfKeys(2);
        }
        provider.setApplication(application);
        entityManager.persist(provider);
        return provider;
    }

    protected ApprovedApplication approve(CardIssuer cardIssuer, Application application, ApprovalTypeEnum approvalType) {
        ApprovedApplication approvedApplication = ApprovedApplication.builder().cardIssuer(cardIssuer)
                .application(application).aid(application.getPreferredAid()).approvalOn(1_700_000_000L)
                .approvalType(approvalType).build();
        entityManager.persist(approvedApplication);
        return approvedApplication;
    }
}
