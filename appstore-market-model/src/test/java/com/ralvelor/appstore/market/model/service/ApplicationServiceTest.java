/*
 * Exercises ApplicationService.markApplicationAsApproved together with CardIssuerService's views
 * of a card issuer's applications, on fixtures built through the real services. The helpers parse
 * an approval choice from JSON, run one approval per transaction and set an issuer's shared-slot
 * settings. The tests then check which options an EV1 or EV2 issuer is offered and how each
 * accepted choice is recorded. They also check which slots exist afterwards, which mails are
 * queued, and which choices are refused with which error code.
 */
package com.ralvelor.appstore.market.model.service;

import static com.ralvelor.appstore.market.model.service.CardIssuerServiceTest.assertForbidden;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ApplicationApprovalStateEnum;
import com.ralvelor.appstore.entity.dto.ApplicationDto;
import com.ralvelor.appstore.entity.dto.ApprovalOptions;
import com.ralvelor.appstore.market.commons.rest.dto.CardSpaceDto;
import com.ralvelor.appstore.market.commons.rest.exception.ConflictException;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ApplicationServiceTest extends MarketModelTestSupport {

    private final ApplicationService applicationService = get(ApplicationService.class);
    private final CardIssuerService cardIssuerService = get(CardIssuerService.class);

    /**
     * Parses a chosen approval option; in these tests at most one of doApprovalForEv1Card,
     * useSharedSlot or dedicatedSlot is set.
     */
    private static ChosenApprovalOptionDto option(String json) {
        return json(json, ChosenApprovalOptionDto.class);
    }

    private void approve(CardIssuer cardIssuer, ApplicationProvider provider, String option) {
        run(() -> applicationService.markApplicationAsApproved(cardIssuer.getId(), provider.getApplication().getId(),
                option(option)));
    }

    private void withSharedSlots(CardIssuer cardIssuer, int numberOfSharedSlots, int quotaLimitOfSharedSlot) {
        // The issuer is reloaded inside the transaction, so the update works on an entity of this
        // unit of work rather than the one returned by the fixture; the DTO sets only the two
        // shared-slot values.
        run(() -> cardIssuerService.updateCardSpaceSettings(cardIssuerService.getById(cardIssuer.getId()),
                CardSpaceDto.builder().numberOfSharedSlots(numberOfSharedSlots)
                        .quotaLimitOfSharedSlot(quotaLimitOfSharedSlot).build()));
    }

    @Test
    public void aCardIssuersApplicationsComeWithTheApprovalOptionsOfItsCardType() {
        CardIssuer ev1 = readyCardIssuer("Transit", "EV1", 4096);
        CardIssuer ev2 = readyCardIssuer("Museum", "EV2", 4096);
        withSharedSlots(ev2, 2, 512);
        ApplicationProvider provider = publishedProvider("ticket", 0x303030, 600);
        ApplicationProvider small = publishedProvider("small", 0x313131, 256);
        // small, with a quota of 256, is approved on a shared slot, while ticket, with a quota of
        // 600, stays unapproved so its offered options can be checked.
        approve(ev2, small, "{\"useSharedSlot\": true}");

        List<ApplicationDto> ev1Applications = call(() -> cardIssuerService.getApplications(
                cardIssuerService.getById(ev1.getId())));
        List<ApplicationDto> ev2Applications = call(() -> cardIssuerService.getApplications(
                cardIssuerService.getById(ev2.getId())));

        assertEquals(2, ev1Applications.size());
        assertTrue(ev1Applications.get(0).getApprovalOptions().isApprovalForEv1CardAllowed());
        assertEquals(ApplicationApprovalStateEnum.APPROVED, ev2Applications.get(0).getState());
        // An approved application reports zero installations rather than null.
        assertEquals(Long.valueOf(0), ev2Applications.get(0).getNumberOfInstallations());
        ApprovalOptions options = ev2Applications.get(1).getApprovalOptions();
        // For a 600-byte quota against 512-byte shared slots on this EV2 issuer, the test expects
        // no EV1 approval, no shared slot, and only new dedicated slots of 1024 and 2048 bytes.
        assertFalse(options.isApprovalForEv1CardAllowed());
        assertFalse(options.isSharedSlotAllowed());
        assertEquals(Arrays.asList(ApprovalOptions.DedicatedSlot.newSlot(1024), ApprovalOptions.DedicatedSlot.newSlot(2048)),
                options.getPossibleDedicatedSlots());
        // getApplicationById returns an Optional; get() relies on the application being visible to
        // this issuer.
        Application application = call(() -> cardIssuerService.getApplicationById(ev2.getId(),
                provider.getApplication().getId())).get();
        assertEquals(ApplicationStatusEnum.PUBLISHED, application.getStatus());
    }

    @Test
    public void applicationsAreApprovedForEachOptionAndTheProviderIsMailed() {
        CardIssuer ev1 = readyCardIssuer("Transit", "EV1", 4096);
        CardIssuer ev2 = readyCardIssuer("Museum", "EV2", 4096);
        withSharedSlots(ev2, 2, 512);
        ApplicationProvider first = publishedProvider("first", 0x303030, 256);
        ApplicationProvider second = publishedProvider("second", 0x313131, 512);
        ApplicationProvider third = publishedProvider("third", 0x323232, 300);
        // Mails already queued by the fixtures are counted, so only the approval mails are
        // compared at the end.
        int mailsBefore = queuedMailAddresses().size();

        approve(ev1, first, "{\"doApprovalForEv1Card\": true}");
        approve(ev2, first, "{\"useSharedSlot\": true}");
        approve(ev2, second, "{\"dedicatedSlot\": {\"quotaLimit\": 512, \"type\": \"NEW\"}}");
        // A second approval of an application this issuer has already approved is accepted; the
        // types and mails below show it neither changes the recorded approval type nor queues a
        // mail.
        approve(ev2, second, "{\"doApprovalForEv1Card\": true}");
        // Releasing second's slot leaves a free 512-byte slot that the REUSED choice for third can
        // take.
        run(() -> get(DedicatedSlotRepository.class).releaseDedicatedSlot(cardIssuerService.getById(ev2.getId()),
                second.getApplication()));
        approve(ev2, third, "{\"dedicatedSlot\": {\"quotaLimit\": 512, \"type\": \"REUSED\"}}");

        List<ApplicationDto> applications = call(() -> cardIssuerService.getApplications(
                cardIssuerService.getById(ev2.getId())));
        assertEquals(Arrays.asList(ApprovalTypeEnum.FOR_SHARED_SLOT, ApprovalTypeEnum.FOR_DEDICATED_SLOT,
                ApprovalTypeEnum.FOR_DEDICATED_SLOT), Arrays.asList(applications.get(0).getApprovalType(),
                applications.get(1).getApprovalType(), applications.get(2).getApprovalType()));
        assertTrue(call(() -> cardIssuerService.getById(ev2.getId())).getHasSharedSlotApproval());
        // A single 512-byte dedicated slot remains, because third reused the released slot instead
        // of adding one.
        assertEquals(Arrays.asList(512), call(() -> cardIssuerService.getDedicatedSlots(
                cardIssuerService.getById(ev2.getId())).stream().map(slot -> slot.getQuotaLimit())
                .collect(Collectors.toList())));
        // Five approvals but four mails: one per approval, except the repeated one for second.
        assertEquals(Arrays.asList("first@provider.test", "first@provider.test", "second@provider.test",
                "third@provider.test"), queuedMailAddresses().subList(mailsBefore, queuedMailAddresses().size()));
    }

    @Test
    public void approvalsAreRefusedForUnpublishedApplicationsUsedAidsAndOptionsNotOffered() {
        // This issuer has 2048 bytes of card space, and no shared-slot settings are made for it.
        CardIssuer ev2 = readyCardIssuer("Museum", "EV2", 2048);
        ApplicationProvider unpublished = publishedProvider("unpublished", 0x303030, 256);
        run(() -> get(ApplicationProviderService.class).updateApplication(unpublished.getId(),
                application("unpublished", 0x303030, 256, ApplicationStatusEnum.UNPUBLISHED)));
        ApplicationProvider first = publishedProvider("first", 0x313131, 256);
        ApplicationProvider sameAid = publishedProvider("same", 0x313131, 256);
        approve(ev2, first, "{\"dedicatedSlot\": {\"quotaLimit\": 256, \"type\": \"NEW\"}}");

        assertForbidden(() -> applicationService.markApplicationAsApproved(ev2.getId(),
                unpublished.getApplication().getId(), option("{\"useSharedSlot\": true}")),
                ErrorCodeEnum.INVALID_APPLICATION_STATUS);
        // sameAid shares aid 0x313131 with the approved first. The conflict comes back as a 409
        // ConflictException even though the same EV1 option is refused for other below, so the aid
        // check is reached before the option check.
        try {
            approve(ev2, sameAid, "{\"doApprovalForEv1Card\": true}");
            fail();
        } catch (ConflictException e) {
            assertEquals(409, e.getResponse().getStatus());
            assertEquals(ErrorCodeEnum.AID_ALREADY_IN_USE, ((ErrorDetails) e.getResponse().getEntity()).getErrorCode());
        }
        ApplicationProvider other = publishedProvider("other", 0x323232, 256);
        // Each choice is expected to be refused with ILLEGAL_APPROVAL_OPTION: an EV1 approval on
        // an EV2 issuer, a shared slot with none configured, no choice at all, new dedicated slots
        // of 300 and 2048 bytes, and a reused 512-byte slot when no slot has been released.
        for (String refused : Arrays.asList("{\"doApprovalForEv1Card\": true}", "{\"useSharedSlot\": true}", "{}",
                "{\"dedicatedSlot\": {\"quotaLimit\": 300, \"type\": \"NEW\"}}",
                "{\"dedicatedSlot\": {\"quotaLimit\": 2048, \"type\": \"NEW\"}}",
                "{\"dedicatedSlot\": {\"quotaLimit\": 512, \"type\": \"REUSED\"}}")) {
            assertForbidden(() -> applicationService.markApplicationAsApproved(ev2.getId(),
                    other.getApplication().getId(), option(refused)), ErrorCodeEnum.ILLEGAL_APPROVAL_OPTION);
        }
    }
}
