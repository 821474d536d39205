/*
 * Gives model tests one Guice injector per JVM, created lazily by the first get and kept in a
 * static field, while the database itself is reset before each test. call and run wrap work in a
 * unit of work plus an entity transaction, committing on success and rolling back otherwise. The
 * fixture builders chain several such calls through the real services to reach a known state.
 */
package com.ralvelor.appstore.market.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.persist.PersistService;
import com.google.inject.persist.UnitOfWork;
import com.google.inject.persist.jpa.JpaPersistModule;
import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerCardDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerDto;
import com.ralvelor.appstore.market.model.config.MarketModelGuiceModule;
import com.ralvelor.appstore.market.model.service.ApplicationProviderService;
import com.ralvelor.appstore.market.model.service.CardIssuerService;

import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.junit.Before;

/**
 * The market model as the program joins it: MarketModelGuiceModule and the JPA module on the test
 * database. Each call runs in its own unit of work and transaction, as a request would.
 */
public abstract class MarketModelTestSupport {

    protected static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Static, so every test class in the same JVM shares one injector and one started
     * PersistService; isolation between tests comes from the database reset, not from a new
     * injector.
     */
    private static Injector injector;

    /**
     * Runs before each test, so every test starts from the same database content whatever earlier
     * tests committed.
     */
    @Before
    public void resetDatabase() {
        TestDatabase.reset();
    }

    protected static <T> T get(Class<T> type) {
        // The first call can come from a subclass field initializer, which JUnit runs before any
        // @Before method, so the database is reset and JNDI bound here before the injector and
        // PersistService start.
        if (injector == null) {
            TestDatabase.reset();
            TestDatabase.bindJndi();
            injector = Guice.createInjector(new MarketModelGuiceModule(),
                    new JpaPersistModule("appstore").properties(TestDatabase.jpaProperties()));
            injector.getInstance(PersistService.class).start();
        }
        return injector.getInstance(type);
    }

    /**
     * Like Runnable, but may throw checked exceptions, which call wraps.
     */
    public interface Work {
        void run() throws Exception;
    }

    protected static void run(Work work) {
        call(() -> {
            work.run();
            return null;
        });
    }

    /**
     * The unit of work is begun before the EntityManager is fetched, so the manager belongs to
     * this unit of work; ending it in finally leaves the next call with a fresh one.
     */
    protected static <T> T call(Callable<T> work) {
        UnitOfWork unitOfWork = get(UnitOfWork.class);
        unitOfWork.begin();
        EntityTransaction transaction = get(EntityManager.class).getTransaction();
        try {
            transaction.begin();
            T result = work.call();
            transaction.commit();
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // Still active when the work threw before commit; rolling back keeps a failed step
            // from leaving partial changes for later steps.
            if (transaction.isActive()) {
                transaction.rollback();
            }
            unitOfWork.end();
        }
    }

    protected static <T> T json(String json, Class<T> type) {
        try {
            return OBJECT_MAPPER.readValue(json, type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ordered by entry id, so tests compare a fixed sequence of addresses, duplicates included.
     */
    protected static List<String> queuedMailAddresses() {
        return call(() -> get(EntityManager.class)
                .createQuery("SELECT e.emailAddress FROM SendEmailQueueEntry e ORDER BY e.id", String.class)
                .getResultList());
    }

    /**
     * A confirmed card issuer with complete company and card data.
     */
    protected static CardIssuer readyCardIssuer(String company, String cardType, int availableCardSpaceInBytes) {
        CardIssuerService cardIssuerService = get(CardIssuerService.class);
        // Each step is its own transaction, as separate requests would be, and later steps need
        // only the id from the first.
        long id = call(() -> cardIssuerService.createCardIssuer(company, company + "@issuer.test").getId());
        run(() -> cardIssuerService.updateCardIssuer(id, json("{\"company\": \"" + company + "\", \"email\": \""
                + company + "@issuer.test\", \"numberOfCards\": \"LESS_THAN_5000\"}", CardIssuerDto.class)));
        run(() -> cardIssuerService.updateCardIssuerCard(id, json("{\"cardName\": \"" + company + " card\", "
                + "\"logo\": \"AQID\", \"cardType\": \"" + cardType + "\", \"availableCardSpaceInBytes\": "
                + availableCardSpaceInBytes + "}", CardIssuerCardDto.class)));
        return call(() -> cardIssuerService.getById(id));
    }

    /**
     * A confirmed application provider whose application is complete and so published.
     */
    protected static ApplicationProvider publishedProvider(String name, int aid, int quotaLimit) {
        ApplicationProviderService applicationProviderService = get(ApplicationProviderService.class);
        long id = call(() -> applicationProviderService.createApplicationProvider(name, name + "@provider.test").getId());
        // The request asks for MISSING_DATA because asking for PUBLISHED directly is refused; the
        // provider test shows the service then stores PUBLISHED once the data is complete.
        run(() -> applicationProviderService.updateApplication(id,
                application(name, aid, quotaLimit, ApplicationStatusEnum.MISSING_DATA)));
        return call(() -> applicationProviderService.getById(id));
    }

    protected static ApplicationDto application(String name, int aid, int quotaLimit, ApplicationStatusEnum status) {
        return ApplicationDto.builder().appName(name + " app").description("the app of " + name)
                .appProviderPersoEndpointUrl("https://" + name + ".test/perso")
                .appProviderDeleteEndpointUrl("https://" + name + ".test/delete").preferredAid(aid).numberOfKeys(2)
                .quotaLimit(quotaLimit).logo(new byte[] { 1 }).status(status).build();
    }
}
