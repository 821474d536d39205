/*
 * Runs the store's message handler against simulated DESFire cards and checks its replies, the
 * card's contents and the count of stored installations. The static storeInjector() builds a child
 * injector over the market test injector only once, so every test shares one key store and one
 * initialized CardFactory. card() builds simulated cards with keys from that same key store, so
 * the store can authenticate to them. exchange() opens a handler for a card issuer token and sends
 * the first request inside a unit of work. It then relays each DES_FIRE_COMMAND to the card until
 * a reply of another type comes back.
 */
package com.ralvelor.appstore.store.model;

import static com.ralvelor.appstore.stubs.SimulatedDesFireCard.EV1_MAJOR_VERSION;
import static com.ralvelor.appstore.stubs.SimulatedDesFireCard.EV2_MAJOR_VERSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Injector;
import com.google.inject.persist.UnitOfWork;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.CardStateRequestDto;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationRequestDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.Card;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.market.commons.rest.dto.CardSpaceDto;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;
import com.ralvelor.appstore.market.model.service.ApplicationService;
import com.ralvelor.appstore.market.model.service.CardIssuerService;
import com.ralvelor.appstore.store.model.config.StoreModelGuiceModule;
import com.ralvelor.appstore.store.model.desfire.CardFactory;
import com.ralvelor.appstore.store.model.desfire.KeyStoreException;
import com.ralvelor.appstore.store.model.desfire.NfcLibCardFactory;
import com.ralvelor.appstore.store.model.exception.UnknownCardIssuerNdefUrlTokenException;
import com.ralvelor.appstore.store.model.factory.MessageHandlerFactory;
import com.ralvelor.appstore.stubs.SimulatedDesFireCard;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * The store's message handling on the program's modules, with the phone app's part played here:
 * each DES_FIRE_COMMAND is relayed to a simulated card and its answer sent back.
 */
public class MessageHandlerTest extends MarketModelTestSupport {

    /**
     * Card UID sent in every card state and install request; all tests use this one card identity.
     */
    private static final byte[] UID = { 4, 1, 2, 3, 4, 5, 6 };

    /**
     * Static, so it lives across test methods; set on the first call of storeInjector().
     */
    private static Injector storeInjector;
    /**
     * Holds the keys the store was pointed at, so simulated cards built from it share the store's
     * keys.
     */
    private static KeyStore keyStore;

    /**
     * The key store is written and selected through system properties before the child injector is
     * built and its CardFactory initialized, so the factory loads keys matching those the
     * simulated cards get.
     */
    private static Injector storeInjector() throws Exception {
        if (storeInjector == null) {
            keyStore = TestKeyStore.createAndSelect();
            storeInjector = get(Injector.class).createChildInjector(new StoreModelGuiceModule());
            storeInjector.getInstance(CardFactory.class).initialize();
        }
        return storeInjector;
    }

    /**
     * Calls storeInjector() first because keyStore is null until the store side has been set up.
     */
    private static SimulatedDesFireCard card(int majorVersion, int storageSizeInBytes) throws Exception {
        storeInjector();
        return SimulatedDesFireCard.withKeysOf(keyStore, TestKeyStore.PASSWORD, majorVersion, storageSizeInBytes);
    }

    /**
     * The handler is bound to one token for its whole life, and one instance serves the first
     * request and every relayed card response before it is closed.
     */
    private static RemoteMessageDto exchange(String token, SimulatedDesFireCard card, RemoteMessageDto request)
            throws Exception {
        MessageHandler messageHandler = storeInjector().getInstance(MessageHandlerFactory.class).newInstance(token);
        UnitOfWork unitOfWork = get(UnitOfWork.class);
        RemoteMessageDto reply;
        unitOfWork.begin();
        try {
            reply = messageHandler.handle(request);
        } finally {
            unitOfWork.end();
        }
        // Each DES_FIRE_COMMAND is answered by a DES_FIRE_RESPONSE that wraps the card's raw
        // bytes. The loop ends on the first reply of any other type, which becomes the result.
        while (reply.getType() == RemoteMessageDto.TypeEnum.DES_FIRE_COMMAND) {
            byte[] response = card.apduExchange(reply.getDesFireCommand().getCommand());
            reply = messageHandler.handle(RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.DES_FIRE_RESPONSE)
                    .desFireResponse(DesFireResponseDto.newInstance(response)).build());
        }
        messageHandler.close();
        return reply;
    }

    private static RemoteMessageDto cardStateRequest() {
        return RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.CARD_STATE_REQUEST)
                .cardStateRequest(CardStateRequestDto.newInstance(UID)).build();
    }

    private static RemoteMessageDto installRequest(long approvedApplicationId) {
        return RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.INSTALL_APPLICATION_REQUEST)
                .installApplicationRequest(InstallApplicationRequestDto.newInstance(UID, approvedApplicationId)).build();
    }

    /**
     * Renders each application as name=flag, e.g. "[ticket app=null]" when the
     * installation-allowed flag was never set.
     */
    private static String names(List<ApprovedApplicationDto> applications) {
        return applications.stream().map(application -> application.getAppName() + "="
                + application.isInstallationAllowed()).collect(Collectors.toList()).toString();
    }

    /**
     * The option string is parsed as a ChosenApprovalOptionDto JSON and applied inside run().
     */
    private static void approve(CardIssuer cardIssuer, ApplicationProvider provider, String option) {
        run(() -> get(ApplicationService.class).markApplicationAsApproved(cardIssuer.getId(),
                provider.getApplication().getId(), json(option, ChosenApprovalOptionDto.class)));
    }

    /**
     * Counts all ApplicationInstallation rows, across every card, to check whether an install was
     * recorded.
     */
    private static long installations() {
        return call(() -> get(EntityManager.class).createQuery("SELECT COUNT(ai) FROM ApplicationInstallation ai",
                Long.class).getSingleResult());
    }

    @Test
    public void anEv2CardsStateAndInstallsOnSharedAndDedicatedSlots() throws Exception {
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV2", 4096);
        // Gives the issuer one shared slot with a 512-byte quota, which the ticket and parking
        // applications compete for.
        run(() -> get(CardIssuerService.class).updateCardSpaceSettings(get(CardIssuerService.class).getById(
                cardIssuer.getId()), CardSpaceDto.builder().numberOfSharedSlots(1).quotaLimitOfSharedSlot(512).build()));
        // The second argument is the key under which the simulated card lists the created
        // application, as the check on 0x313131 below shows.
        approve(cardIssuer, publishedProvider("ticket", 0x303030, 256), "{\"useSharedSlot\": true}");
        approve(cardIssuer, publishedProvider("museum", 0x313131, 300),
                "{\"dedicatedSlot\": {\"quotaLimit\": 1024, \"type\": \"NEW\"}}");
        approve(cardIssuer, publishedProvider("parking", 0x323232, 256), "{\"useSharedSlot\": true}");
        SimulatedDesFireCard card = card(EV2_MAJOR_VERSION, 2048);

        CardStateResponseDto cardState = exchange(cardIssuer.getNdefUrlToken(), card, cardStateRequest())
                .getCardStateResponse();
        assertEquals("[]", names(cardState.getInstalledApplications()));
        // Applications arrive sorted by name, and all three are allowed while nothing is
        // installed.
        assertEquals("[museum app=true, parking app=true, ticket app=true]", names(cardState.getAvailableApplications()));
        assertEquals(Integer.valueOf(2560), cardState.getStorageSizeInBytes());
        assertEquals(Integer.valueOf(2048), cardState.getFreeMemoryInBytes());
        assertEquals(CardStateResponseDto.CardTypeEnum.EV2, cardState.getCardIssuerCardType());
        // Maps names to approved-application ids so later install requests can pick one by name.
        Map<String, Long> ids = cardState.getAvailableApplications().stream()
                .collect(Collectors.toMap(ApprovedApplicationDto::getAppName, ApprovedApplicationDto::getId));

        RemoteMessageDto installed = exchange(cardIssuer.getNdefUrlToken(), card, installRequest(ids.get("ticket app")));
        assertTrue(installed.getStatusCode().isSuccess());
        InstallApplicationResponseDto response = installed.getInstallApplicationResponse();
        assertEquals("[ticket app=null]", names(response.getInstalledApplications()));
        // Once ticket occupies the shared slot, parking, the other shared-slot application, is no
        // longer allowed.
        assertEquals("[museum app=true, parking app=false]", names(response.getAvailableApplications()));
        // 2048 free bytes minus the 512-byte shared slot quota leaves 1536.
        assertEquals(1536, response.getFreeMemoryInBytes());
        exchange(cardIssuer.getNdefUrlToken(), card, installRequest(ids.get("museum app")));
        // The dedicated slot is created with its 1024 quota rather than the application's 300, so
        // free memory falls from 1536 to 512.
        assertEquals(Integer.valueOf(1024), card.getApplications().get(0x313131));
        assertEquals(512, card.getFreeMemoryInBytes());
        assertEquals(2, installations());

        // Reinstalling ticket is refused with APPLICATION_ALREADY_INSTALLED, yet the reply still
        // lists both installed applications and no installation row is added.
        RemoteMessageDto again = exchange(cardIssuer.getNdefUrlToken(), card, installRequest(ids.get("ticket app")));
        assertEquals(StatusCodeDto.ErrorCodeEnum.APPLICATION_ALREADY_INSTALLED, again.getStatusCode().getErrorCode());
        assertEquals(2, again.getInstallApplicationResponse().getInstalledApplications().size());
        assertEquals(2, installations());
    }

    @Test
    public void anEv1CardGetsTheApplicationCreatedWhenItsQuotaFitsTheFreeMemory() throws Exception {
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV1", 4096);
        approve(cardIssuer, publishedProvider("ticket", 0x303030, 256), "{\"doApprovalForEv1Card\": true}");
        // Museum's 8192 exceeds the card's 4096 bytes, so it is offered but not allowed, while
        // ticket's 256 fits.
        approve(cardIssuer, publishedProvider("museum", 0x313131, 8192), "{\"doApprovalForEv1Card\": true}");
        SimulatedDesFireCard card = card(EV1_MAJOR_VERSION, 4096);

        CardStateResponseDto cardState = exchange(cardIssuer.getNdefUrlToken(), card, cardStateRequest())
                .getCardStateResponse();
        assertEquals("[museum app=false, ticket app=true]", names(cardState.getAvailableApplications()));
        // Index 1 is ticket because the list is sorted as museum, ticket.
        RemoteMessageDto installed = exchange(cardIssuer.getNdefUrlToken(), card,
                installRequest(cardState.getAvailableApplications().get(1).getId()));

        assertTrue(installed.getStatusCode().isSuccess());
        assertEquals(Collections.singletonMap(0x303030, 96), card.getApplications());
        assertEquals("[ticket app=null]", names(installed.getInstallApplicationResponse().getInstalledApplications()));
        assertEquals(1, installations());
    }

    @Test
    public void unknownTokensWrongCardsMissingPayloadsAndWrongKeysAreAnsweredWithTheirErrors() throws Exception {
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV1", 4096);
        String token = cardIssuer.getNdefUrlToken();

        try {
            // An unknown token gets no reply; the exception escapes exchange() instead.
            exchange("unknown", card(EV1_MAJOR_VERSION, 4096), cardStateRequest());
            fail();
        } catch (UnknownCardIssuerNdefUrlTokenException expected) {
            // no card issuer has this token
        }
        // An EV2 card shown to an issuer set up for EV1 cards is answered with UNSUPPORTED_CARD.
        assertEquals(StatusCodeDto.ErrorCodeEnum.UNSUPPORTED_CARD, exchange(token, card(EV2_MAJOR_VERSION, 4096),
                cardStateRequest()).getStatusCode().getErrorCode());
        // A CARD_STATE_REQUEST with no payload ends in UNKNOWN_ERROR.
        assertEquals(StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR, exchange(token, card(EV1_MAJOR_VERSION, 4096),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.CARD_STATE_REQUEST).build())
                .getStatusCode().getErrorCode());
        // A card whose keys come from a fresh key store fails authentication; the reply is still a
        // CARD_STATE_RESPONSE, only with UNKNOWN_ERROR.
        SimulatedDesFireCard otherKeys = SimulatedDesFireCard.withKeysOf(TestKeyStore.newKeyStore(),
                TestKeyStore.PASSWORD, EV1_MAJOR_VERSION, 4096);
        RemoteMessageDto wrongKey = exchange(token, otherKeys, cardStateRequest());
        assertEquals(StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR, wrongKey.getStatusCode().getErrorCode());
        assertEquals(RemoteMessageDto.TypeEnum.CARD_STATE_RESPONSE, wrongKey.getType());
    }

    @Test
    public void aKeyMissingFromTheKeyStoreIsReportedWithItsReference() throws Exception {
        // Called first so the shared store is set up and appstore.keystore.file is already set;
        // selected below is then non-null, which System.setProperty requires.
        SimulatedDesFireCard simulatedCard = card(EV1_MAJOR_VERSION, 4096);
        Card card = readyCardIssuer("Transit", "EV1", 4096).getCard();
        KeyStore withoutMasterKey = TestKeyStore.newKeyStore();
        withoutMasterKey.deleteEntry("ev1-master-key");
        Path file = Files.createTempFile("appstore-keys", ".p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            withoutMasterKey.store(out, TestKeyStore.PASSWORD);
        }
        // The property is swapped only around initialize(), then restored so the shared store
        // setup is left pointing at the full key store.
        String selected = System.setProperty("appstore.keystore.file", file.toString());
        CardFactory cardFactory = new NfcLibCardFactory();
        cardFactory.initialize();
        System.setProperty("appstore.keystore.file", selected);

        try {
            // Authenticating is what loads the master key, so the missing entry surfaces here with
            // its alias, type, key number and version.
            cardFactory.newCard(card, simulatedCard::apduExchange).authenticate();
            fail();
        } catch (KeyStoreException e) {
            assertEquals("failed to load key 'ev1-master-key' of type 'AES', keyNo=0, keyVersion=0", e.getMessage());
        }
    }
}
