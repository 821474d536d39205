/*
 * Checks how ApprovedApplicationDao splits one card issuer's approved applications into those
 * installed on a card and those still offered. The card is given as a list of AIDs. Five
 * applications are approved for one issuer: one is unpublished, one is revoked afterwards by
 * direct SQL, and one is built with false as its last helper flag. The test then reads both lists
 * for the same card, reads them again for an empty card, and finally looks up single approvals by
 * their id and by AID.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.entity.Application;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.ApprovedApplication;
import com.ralvelor.appstore.entity.CardIssuer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ApprovedApplicationDaoTest extends AbstractDaoTest {

    /**
     * Joins the app names into one list string, so a single assertion checks both which entries
     * come back and in what order.
     */
    private static String names(List<ApprovedApplicationDto> applications) {
        return applications.stream().map(ApprovedApplicationDto::getAppName).collect(Collectors.toList()).toString();
    }

    @Test
    public void installedApplicationsAreThoseOnTheCardAndAvailableOnesTheOthersStillOffered() throws Exception {
        CardIssuer cardIssuer = cardIssuer("issuer", true, true);
        Application installed = applicationProvider("installed", true, true).getApplication();
        Application unpublished = applicationProvider("unpublished", true, true).getApplication();
        Application available = applicationProvider("available", true, true).getApplication();
        Application revoked = applicationProvider("revoked", true, true).getApplication();
        Application incomplete = applicationProvider("incomplete", true, false).getApplication();
        // The third AID on the card belongs to this application, yet it appears in neither list
        // below, so a card AID alone does not make an application count as installed.
        incomplete.setPreferredAid(0x0A0A0A);
        unpublished.setUnpublishedOn(1_700_000_100L);
        approve(cardIssuer, installed, ApprovalTypeEnum.FOR_SHARED_SLOT);
        approve(cardIssuer, unpublished, ApprovalTypeEnum.FOR_DEDICATED_SLOT);
        ApprovedApplication approvedAvailable = approve(cardIssuer, available, ApprovalTypeEnum.FOR_DEDICATED_SLOT);
        approve(cardIssuer, revoked, ApprovalTypeEnum.FOR_SHARED_SLOT);
        approve(cardIssuer, incomplete, ApprovalTypeEnum.FOR_SHARED_SLOT);
        commit();
        // The revocation time is written after the commit, straight to the table, and the revoked
        // application then appears in neither list.
        TestDatabase.execute("UPDATE ApprovedApplication SET revocationOn = 1700000300 WHERE application_id = ?",
                revoked.getId());
        ApprovedApplicationDao approvedApplicationDao = new ApprovedApplicationDao(domainQueryFactory);
        // The first two AIDs are those of the installed and unpublished applications; 0x0A0A0A is
        // the one given to the incomplete application above.
        List<Integer> aidsOnCard = Arrays.asList(installed.getPreferredAid(), unpublished.getPreferredAid(), 0x0A0A0A);

        List<ApprovedApplicationDto> installedApplications = approvedApplicationDao.getApplications(cardIssuer, aidsOnCard);
        List<ApprovedApplicationDto> availableApplications = approvedApplicationDao.getAvailableApplications(cardIssuer,
                aidsOnCard, id -> "/logo/" + id);

        // The unpublished application still counts as installed because its AID is on the card,
        // and its DTO carries the unpublished flag.
        assertEquals("[unpublished app, installed app]", names(installedApplications));
        assertTrue(installedApplications.get(0).isUnpublished());
        assertTrue(installedApplications.get(1).isApprovedForSharedSlot());
        // Only the application that is neither on the card, unpublished, revoked nor incomplete is
        // offered; its logo URL comes from the function passed in, called with the application id.
        assertEquals("[available app]", names(availableApplications));
        assertEquals("/logo/" + available.getId(), availableApplications.get(0).getLogoUrl());
        assertTrue(availableApplications.get(0).isApprovedForDedicatedSlot());
        // The DTO id is that of the ApprovedApplication row, not that of the Application.
        assertEquals(approvedAvailable.getId().longValue(), availableApplications.get(0).getId());
        // An empty card gives an empty installed list.
        assertEquals(Collections.emptyList(), approvedApplicationDao.getApplications(cardIssuer, Collections.emptyList()));
        // With nothing on the card, the installed application is offered again, while the
        // unpublished, revoked and incomplete ones stay out.
        assertEquals("[available app, installed app]",
                names(approvedApplicationDao.getAvailableApplications(cardIssuer, Collections.emptyList(), id -> "")));
        assertTrue(approvedApplicationDao.getByCardIssuerAndApprovedAppId(cardIssuer, approvedAvailable.getId())
                .get().getApplication().isApplicationDataComplete());
        // An AID with no approval for this issuer gives an empty Optional rather than an
        // exception.
        assertFalse(approvedApplicationDao.getByCardIssuerAndAid(cardIssuer, 0x0B0B0B).isPresent());
    }
}
