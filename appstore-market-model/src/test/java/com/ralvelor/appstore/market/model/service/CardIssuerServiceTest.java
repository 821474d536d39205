/*
 * Exercises CardIssuerService against the test database from MarketModelTestSupport: each test
 * obtains services with get, runs service calls through call when it needs a value and run when it
 * does not, and reads the issuer back with getById to check what was stored. The tests walk an
 * issuer through its lifecycle: direct creation, registration followed by confirmation or
 * deletion, card data updates, and card space settings that depend on application approvals made
 * through ApplicationService. assertForbidden is the shared check for calls the service must
 * refuse.
 */
package com.ralvelor.appstore.market.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerStatusEnum;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerCardDto;
import com.ralvelor.appstore.market.commons.rest.dto.CardSpaceDto;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CardIssuerServiceTest extends MarketModelTestSupport {

    /**
     * JUnit 4 builds a new test instance for every test method, so this field is filled from get
     * once per test.
     */
    private final CardIssuerService cardIssuerService = get(CardIssuerService.class);

    @Test
    public void aCreatedCardIssuerIsConfirmedWithCredentialsAndTokenAndGetsItsWelcomeMail() {
        // createCardIssuer skips the unconfirmed stage: the issuer is confirmed at once and gets a
        // ten-digit username and a 20-character NDEF URL token. Its card type is EV2 when none is
        // given, and exactly one mail is queued, to its own address.
        CardIssuer created = call(() -> cardIssuerService.createCardIssuer("Transit", "transit@issuer.test"));

        CardIssuer cardIssuer = call(() -> cardIssuerService.getById(created.getId()));
        assertTrue(cardIssuer.isConfirmed());
        assertTrue(cardIssuer.getUser().getUsername().matches("[0-9]{10}"));
        assertEquals(20, cardIssuer.getNdefUrlToken().length());
        assertEquals(CardTypeEnum.EV2, cardIssuer.getCardType());
        assertEquals(Collections.singletonList("transit@issuer.test"), queuedMailAddresses());
        assertEquals(1, call(() -> cardIssuerService.getAllCardIssuers()).size());
    }

    @Test
    public void aRegisteredCardIssuerIsConfirmedOnceAndOnlyAnUnconfirmedOneIsDeleted() {
        // Both registrations queue a mail, and these two give the first two entries of the
        // expected address list below.
        long registered = call(() -> cardIssuerService.registerCardIssuer("Transit", "transit@issuer.test").getId());
        long toReject = call(() -> cardIssuerService.registerCardIssuer("Museum", "museum@issuer.test").getId());
        assertEquals(2, call(() -> cardIssuerService.getUnconfirmedCardIssuers()).size());
        assertEquals(CardIssuerStatusEnum.UNCONFIRMED, call(() -> cardIssuerService.getById(registered)).getStatus());

        // Confirming returns the generated username, moves the issuer from UNCONFIRMED to
        // MISSING_DATA and gives it an NDEF token. The confirmation mail to the transit address
        // and the deletion mail to the museum address make entries three and four of the list.
        String username = call(() -> cardIssuerService.markCardIssuerAsConfirmed(registered));
        run(() -> cardIssuerService.deleteUnconfirmedCardIssuer(toReject));

        CardIssuer confirmed = call(() -> cardIssuerService.getById(registered));
        assertEquals(username, confirmed.getUser().getUsername());
        assertNotNull(confirmed.getNdefUrlToken());
        assertEquals(CardIssuerStatusEnum.MISSING_DATA, confirmed.getStatus());
        assertEquals(Arrays.asList("transit@issuer.test", "museum@issuer.test", "transit@issuer.test",
                "museum@issuer.test"), queuedMailAddresses());
        // Once an issuer is confirmed, both calls are refused with a ForbiddenException that
        // carries no error code. The deleted museum issuer no longer counts, which leaves one
        // issuer.
        assertForbidden(() -> cardIssuerService.markCardIssuerAsConfirmed(registered), null);
        assertForbidden(() -> cardIssuerService.deleteUnconfirmedCardIssuer(registered), null);
        assertEquals(1, call(() -> cardIssuerService.getAllCardIssuers()).size());
    }

    @Test
    public void cardTypeAndTemporaryKeysChangeOnlyWhileCardDataIsIncompleteAndCardSpaceIsSetOnce() {
        // readyCardIssuer yields a READY issuer with card type EV1 and 4096 bytes of card space;
        // an EV1 card has an EV1 master key ref and no DAM auth key ref.
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV1", 4096);
        assertEquals(CardTypeEnum.EV1, cardIssuer.getCardType());
        assertEquals(1L, cardIssuer.getCard().getEv1MasterKeyRef().getId().longValue());
        assertNull(cardIssuer.getCard().getDamAuthKeyRef());
        assertEquals(CardIssuerStatusEnum.READY, cardIssuer.getStatus());

        // On a READY issuer only the card name is taken from this update. The card type stays EV1,
        // so no DAM auth key ref appears, and the available space stays 4096 rather than 8192.
        run(() -> cardIssuerService.updateCardIssuerCard(cardIssuer.getId(), json("{\"cardName\": \"New card\", "
                + "\"logo\": \"AQID\", \"cardType\": \"EV2\", \"availableCardSpaceInBytes\": 8192}",
                CardIssuerCardDto.class)));

        CardIssuer updated = call(() -> cardIssuerService.getById(cardIssuer.getId()));
        assertEquals("New card", updated.getCardName());
        assertEquals(CardTypeEnum.EV1, updated.getCardType());
        assertNull(updated.getCard().getDamAuthKeyRef());
        assertEquals(Integer.valueOf(4096), updated.getAvailableCardSpaceInBytes());

        // A second issuer, of type EV2, gets a DAM encryption key ref.
        CardIssuer ev2 = readyCardIssuer("Museum", "EV2", 2048);
        assertEquals(4L, ev2.getCard().getDamEncKeyRef().getId().longValue());
    }

    @Test
    public void cardSpaceSettingsMustFitTheRemainingSpaceAndFreezeAfterASharedSlotApproval() {
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV2", 4096);
        // The dedicated slot of 1024 bytes approved here leaves 4096 - 1024 = 3072 bytes for
        // shared slots.
        long providerApplicationId = publishedProvider("ticket", 0x303030, 256).getApplication().getId();
        run(() -> get(ApplicationService.class).markApplicationAsApproved(cardIssuer.getId(), providerApplicationId,
                json("{\"dedicatedSlot\": {\"quotaLimit\": 1024, \"type\": \"NEW\"}}", ChosenApprovalOptionDto.class)));

        // 4 shared slots of 769 bytes need 3076 bytes, 4 more than the 3072 left, so both fields
        // are reported invalid. fail() throws an AssertionError, which this catch does not take,
        // so a missing exception fails the test.
        try {
            run(() -> cardIssuerService.updateCardSpaceSettings(cardIssuerService.getById(cardIssuer.getId()),
                    CardSpaceDto.builder().numberOfSharedSlots(4).quotaLimitOfSharedSlot(769).build()));
            fail();
        } catch (InvalidDataException e) {
            assertEquals(Arrays.asList("numberOfSharedSlots", "quotaLimitOfSharedSlot"),
                    ((ErrorDetails) e.getResponse().getEntity()).getInvalidFields());
        }
        // 4 x 768 = 3072 fills the remaining space exactly; this is accepted and leaves 0 bytes.
        run(() -> cardIssuerService.updateCardSpaceSettings(cardIssuerService.getById(cardIssuer.getId()),
                CardSpaceDto.builder().numberOfSharedSlots(4).quotaLimitOfSharedSlot(768).build()));

        CardIssuer withSharedSlots = call(() -> cardIssuerService.getById(cardIssuer.getId()));
        assertEquals(Integer.valueOf(0), call(() -> cardIssuerService.getRemainingCardSpaceInBytes(withSharedSlots)));
        // The possible DAM slot quota limits must equal this fixed list, and the dedicated slot
        // from the first approval must still be the only one.
        assertEquals(Arrays.asList(256, 512, 1024, 2048),
                call(() -> cardIssuerService.getPossibleDamSlotQuotaLimits(withSharedSlots)));
        assertEquals(1, call(() -> cardIssuerService.getDedicatedSlots(withSharedSlots)).size());

        // Approving a second application into a shared slot freezes the settings. After that even
        // an empty CardSpaceDto is refused with CARD_ISSUER_HAS_APPROVAL_FOR_SHARED_SLOT.
        long otherApplicationId = publishedProvider("museum", 0x313131, 512).getApplication().getId();
        run(() -> get(ApplicationService.class).markApplicationAsApproved(cardIssuer.getId(), otherApplicationId,
                json("{\"useSharedSlot\": true}", ChosenApprovalOptionDto.class)));
        assertForbidden(() -> cardIssuerService.updateCardSpaceSettings(cardIssuerService.getById(cardIssuer.getId()),
                CardSpaceDto.builder().build()), ErrorCodeEnum.CARD_ISSUER_HAS_APPROVAL_FOR_SHARED_SLOT);
    }

    /**
     * Passes only if work throws a ForbiddenException whose ErrorDetails code equals errorCode. A
     * null errorCode expects either no ErrorDetails entity or one without a code. A call that
     * succeeds reaches fail(), whose AssertionError escapes the catch.
     */
    static void assertForbidden(Work work, ErrorCodeEnum errorCode) {
        try {
            run(work);
            fail();
        } catch (ForbiddenException e) {
            ErrorDetails errorDetails = (ErrorDetails) e.getResponse().getEntity();
            assertEquals(errorCode, errorDetails == null ? null : errorDetails.getErrorCode());
        }
    }
}
