/*
 * Runs the market model outside Jetty. It binds the data source, builds the injector as
 * AppstoreServer does and starts PersistService itself. Every service call goes through call(),
 * which wraps it in a unit of work and a committed transaction, and the results are printed. The
 * steps depend on each other: the issuer and provider ids come from earlier results, the
 * application id is read back only after the application was stored, and approval needs both ids.
 */
package com.ralvelor.appstore.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Injector;
import com.google.inject.persist.PersistService;
import com.google.inject.persist.UnitOfWork;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerCardDto;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;
import com.ralvelor.appstore.market.model.service.ApplicationProviderService;
import com.ralvelor.appstore.market.model.service.ApplicationService;
import com.ralvelor.appstore.market.model.service.CardIssuerService;

import java.util.concurrent.Callable;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

/**
 * The README's example: the market model's public calls on the server's injector. It creates a
 * card issuer with an EV2 card, registers and confirms an application provider, completes its
 * application, lists the issuer's applications and approves the application for a dedicated slot.
 */
public class MarketModelExample {

    /**
     * Static so that call() can reach it; it is set once at the start of main.
     */
    private static Injector injector;

    public static void main(String[] args) throws Exception {
        final DataSource dataSource = AppstoreServer.dataSourceFromSettings();
        AppstoreServer.bindDataSource(dataSource);
        injector = AppstoreServer.createInjector(dataSource);
        // Must be started before call() requests any EntityManager, and it is stopped again at the
        // end of main.
        injector.getInstance(PersistService.class).start();
        final CardIssuerService cardIssuers = injector.getInstance(CardIssuerService.class);
        final ApplicationProviderService providers = injector.getInstance(ApplicationProviderService.class);
        final ObjectMapper json = new ObjectMapper();

        // Each id is taken from the returned entity and kept in a final local, so the later
        // lambdas can capture it.
        final long cardIssuerId = call(() -> cardIssuers.createCardIssuer("City Transit", "transit@example.org")).getId();
        call(() -> {
            // The card DTO is read from JSON, in the form the REST layer would receive it.
            cardIssuers.updateCardIssuerCard(cardIssuerId, json.readValue("{\"cardName\": \"City card\", "
                    + "\"cardType\": \"EV2\", \"availableCardSpaceInBytes\": 4096}", CardIssuerCardDto.class));
            return null;
        });
        final CardIssuer cardIssuer = call(() -> cardIssuers.getById(cardIssuerId));
        System.out.println("card issuer: " + cardIssuer + ", NDEF URL token " + cardIssuer.getNdefUrlToken());

        final long providerId = call(() -> providers.registerApplicationProvider("Ticket Maker",
                "tickets@example.org")).getId();
        System.out.println("confirmed provider, username " + call(() -> providers.markApplicationProviderAsConfirmed(
                providerId)));
        call(() -> {
            providers.updateApplication(providerId, ApplicationDto.builder().appName("Tickets")
                    .description("Tickets for the city's buses").preferredAid(0x303030).numberOfKeys(2).quotaLimit(512)
                    .appProviderPersoEndpointUrl("https://tickets.example.org/perso")
                    .appProviderDeleteEndpointUrl("https://tickets.example.org/delete").logo(new byte[] { 1 })
                    .status(ApplicationStatusEnum.MISSING_DATA).build());
            return null;
        });
        // The application exists only after updateApplication has committed, so its id is read
        // back through the provider.
        final long applicationId = call(() -> providers.getById(providerId)).getApplication().getId();
        System.out.println("applications: " + call(() -> cardIssuers.getApplications(cardIssuers.getById(cardIssuerId))));

        call(() -> {
            // Approval takes the issuer id, the application id and the chosen option, here a new
            // dedicated slot with a quota of 512.
            injector.getInstance(ApplicationService.class).markApplicationAsApproved(cardIssuerId, applicationId,
                    json.readValue("{\"dedicatedSlot\": {\"quotaLimit\": 512, \"type\": \"NEW\"}}",
                            ChosenApprovalOptionDto.class));
            return null;
        });
        System.out.println("after approval: " + call(() -> cardIssuers.getApplications(cardIssuers.getById(
                cardIssuerId))));
        injector.getInstance(PersistService.class).stop();
    }

    /**
     * Runs the work in a unit of work and transaction, as a request of the REST layer would.
     */
    private static <T> T call(Callable<T> work) throws Exception {
        final UnitOfWork unitOfWork = injector.getInstance(UnitOfWork.class);
        unitOfWork.begin();
        try {
            // Requested after begin(), so this is the EntityManager of the unit of work just
            // opened.
            final EntityManager entityManager = injector.getInstance(EntityManager.class);
            entityManager.getTransaction().begin();
            final T result = work.call();
            entityManager.getTransaction().commit();
            return result;
        } finally {
            // Ending the unit of work lets the next call start with a new EntityManager.
            unitOfWork.end();
        }
    }
}
