/*
 * Drives ApplicationProviderService through the shared Guice and JPA setup, each step in its own
 * transaction, and checks results by reloading entities and reading the mail queue. It covers the
 * provider lifecycle: created providers start confirmed, while registered ones wait for a single
 * confirmation or for deletion. It also covers the status moves an application may make, and the
 * list of card issuers with their approval and installation counts.
 */
package com.ralvelor.appstore.market.model.service;

import static com.ralvelor.appstore.market.model.service.CardIssuerServiceTest.assertForbidden;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationProviderDto;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ApplicationProviderServiceTest extends MarketModelTestSupport {

    /**
     * Runs when JUnit creates the test instance, so in the first test of a run this initializer is
     * what creates the shared injector.
     */
    private final ApplicationProviderService applicationProviderService = get(ApplicationProviderService.class);

    @Test
    public void providersAreCreatedOrRegisteredThenConfirmedOnceAndOnlyUnconfirmedOnesAreDeleted() {
        ApplicationProvider created = call(() -> applicationProviderService.createApplicationProvider("Ticketing",
                "ticketing@provider.test"));
        long registered = call(() -> applicationProviderService.registerApplicationProvider("Museum",
                "museum@provider.test").getId());
        long toReject = call(() -> applicationProviderService.registerApplicationProvider("Parking",
                "parking@provider.test").getId());
        assertTrue(created.isConfirmed());
        // Only the two registered providers are unconfirmed; the created one is confirmed at once.
        assertEquals(2, call(() -> applicationProviderService.getUnconfirmedAppProviders()).size());

        // Confirmation returns the username of the user it creates, which is checked against the
        // reloaded provider below.
        String username = call(() -> applicationProviderService.markApplicationProviderAsConfirmed(registered));
        run(() -> applicationProviderService.deleteUnconfirmedApplicationProvider(toReject));

        ApplicationProvider confirmed = call(() -> applicationProviderService.getById(registered));
        assertEquals(username, confirmed.getUser().getUsername());
        assertNotNull(confirmed.getRegistrationConfirmedOn());
        // Both calls are refused for a provider that is already confirmed: confirmation happens
        // once, and deletion is only for unconfirmed providers.
        assertForbidden(() -> applicationProviderService.markApplicationProviderAsConfirmed(registered), null);
        assertForbidden(() -> applicationProviderService.deleteUnconfirmedApplicationProvider(registered), null);
        assertEquals(2, call(() -> applicationProviderService.getAllApplicationProviders()).size());
        // Three mails from creating and registering, then one to the confirmed provider and one to
        // the deleted one, in that order.
        assertEquals(Arrays.asList("ticketing@provider.test", "museum@provider.test", "parking@provider.test",
                "museum@provider.test", "parking@provider.test"), queuedMailAddresses());
    }

    @Test
    public void providerDataIsUpdatedAndOnlyAPublishedApplicationMayBeUnpublished() {
        long id = call(() -> applicationProviderService.createApplicationProvider("Ticketing",
                "ticketing@provider.test").getId());
        // A provider may not request PUBLISHED for its application; it sends MISSING_DATA, and the
        // assertions below show that complete data ends up PUBLISHED.
        assertForbidden(() -> applicationProviderService.updateApplication(id,
                application("ticketing", 0x303030, 256, ApplicationStatusEnum.PUBLISHED)),
                ErrorCodeEnum.INVALID_APPLICATION_STATUS);
        run(() -> applicationProviderService.updateApplication(id,
                application("ticketing", 0x303030, 256, ApplicationStatusEnum.MISSING_DATA)));
        // Renaming the provider is expected to carry through to the application's appProviderName.
        run(() -> applicationProviderService.updateApplicationProvider(id, json("{\"name\": \"Tickets Ltd\", "
                + "\"email\": \"tickets@provider.test\", \"phone\": \"+49 30 1234\"}", ApplicationProviderDto.class)));

        ApplicationProvider published = call(() -> applicationProviderService.getById(id));
        assertEquals(ApplicationStatusEnum.PUBLISHED, published.getApplication().getStatus());
        assertEquals(5L, published.getApplication().getApplicationMasterKey().getId().longValue());
        assertEquals("Tickets Ltd", published.getApplication().getAppProviderName());
        assertEquals("tickets@provider.test", published.getEmail());

        run(() -> applicationProviderService.updateApplication(id,
                application("ticketing", 0x303030, 256, ApplicationStatusEnum.UNPUBLISHED)));
        ApplicationProvider unpublished = call(() -> applicationProviderService.getById(id));
        assertEquals(ApplicationStatusEnum.UNPUBLISHED, unpublished.getApplication().getStatus());
        // Once unpublished, the application may not be published again through this call.
        assertForbidden(() -> applicationProviderService.updateApplication(id,
                application("ticketing", 0x303030, 256, ApplicationStatusEnum.PUBLISHED)),
                ErrorCodeEnum.INVALID_APPLICATION_STATUS);
    }

    @Test
    public void cardIssuersComeWithTheirApprovalAndInstallationCount() {
        ApplicationProvider provider = publishedProvider("ticketing", 0x303030, 256);
        CardIssuer approving = readyCardIssuer("Transit", "EV1", 4096);
        readyCardIssuer("Museum", "EV2", 4096);
        // Only Transit approves, so the two issuers give one approved entry and one not approved
        // entry.
        run(() -> get(ApplicationService.class).markApplicationAsApproved(approving.getId(),
                provider.getApplication().getId(), json("{\"doApprovalForEv1Card\": true}",
                        ChosenApprovalOptionDto.class)));
        // Installation rows are written straight into the table, so the count the service reports
        // has a known value of 3.
        for (long id = 1; id <= 3; id++) {
            TestDatabase.execute("INSERT INTO ApplicationInstallation (id, application_id, cardIssuer_id, installedOn) "
                    + "VALUES (?, ?, ?, ?)", id, provider.getApplication().getId(), approving.getId(), 1_700_000_000L);
        }

        List<CardIssuerApprovedApplicationDto> cardIssuers = call(
                () -> applicationProviderService.getCardIssuersWithApprovalInfo(provider.getId()));

        assertEquals("Transit", cardIssuers.get(0).getCompany());
        assertEquals(Long.valueOf(3), cardIssuers.get(0).getNumberOfInstallations());
        // An issuer without an approval gets null, not zero, as its installation count.
        assertFalse(cardIssuers.get(1).isHasApprovedApplication());
        assertNull(cardIssuers.get(1).getNumberOfInstallations());
    }
}
