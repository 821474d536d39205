/*
 * Checks CardIssuerDao's listings. All issuers are read with data-complete flags and a status, and
 * they are sorted by status rank. A query with only the issuer-level flag is built by hand. One
 * issuer's applications are listed, each with its approval state and number of installations.
 * Issuers are also found by username and NDEF URL token. The expected values show how the helper's
 * flags map to statuses: (true, true) gives READY, (false, true) gives UNCONFIRMED and (true,
 * false) gives MISSING_DATA.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.entity.ApplicationInstallation;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardIssuerStatusEnum;
import com.ralvelor.appstore.entity.dto.ApplicationApprovalStateEnum;
import com.ralvelor.appstore.entity.dto.ApplicationDto;
import com.ralvelor.appstore.query.CardIssuerWithDataCompleteFlagsQuery;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CardIssuerDaoTest extends AbstractDaoTest {

    @Test
    public void getAllSetsTheDataCompleteFlagsAndSortsByStatusRank() {
        cardIssuer("unconfirmed", false, true);
        cardIssuer("ready", true, true);
        cardIssuer("incomplete", true, false);
        // The issuers must be committed before the DAO runs, because its queries read what is
        // stored.
        commit();

        List<CardIssuer> cardIssuers = new CardIssuerDao(domainQueryFactory).getAll();

        // The expected order ranks MISSING_DATA first, then READY, then UNCONFIRMED, which differs
        // from the order in which the issuers were created.
        assertEquals("[incomplete, ready, unconfirmed]",
                cardIssuers.stream().map(CardIssuer::getCompany).collect(Collectors.toList()).toString());
        assertFalse(cardIssuers.get(0).isCardDataComplete());
        assertEquals(CardIssuerStatusEnum.MISSING_DATA, cardIssuers.get(0).getStatus());
        assertEquals(CardIssuerStatusEnum.READY, cardIssuers.get(1).getStatus());
        assertEquals(CardIssuerStatusEnum.UNCONFIRMED, cardIssuers.get(2).getStatus());

        // With the issuer flag alone, a confirmed issuer without email is the incomplete one.
        cardIssuer("noemail", true, true).setEmail(null);
        // The missing email is set on the managed entity, so this commit stores it.
        commit();
        // This query asks only for the issuer data-complete flag, so the card data flag does not
        // affect the status. The result rows are Object arrays with the CardIssuer at index 0.
        CardIssuerWithDataCompleteFlagsQuery issuerFlagOnly =
                domainQueryFactory.newCardIssuerWithDataCompleteFlagsQuery().includeCardIssuerDataCompleteFlag();
        // Status sorting is added before company sorting. Company only orders issuers of equal
        // status, which puts "incomplete" before "ready" here.
        issuerFlagOnly.addAscSortedByStatus();
        issuerFlagOnly.addAscSortedBy("company");
        assertEquals("[noemail, incomplete, ready, unconfirmed]", issuerFlagOnly.getResultList().stream()
                .map(row -> ((CardIssuer) row[0]).getCompany()).collect(Collectors.toList()).toString());
    }

    @Test
    public void applicationsOfACardIssuerCarryTheirApprovalStateInStatusOrder() {
        // Set-up: "approved", "revoked" and "unpublished" are approved for this issuer,
        // "notapproved" only for the other issuer, "hidden" is unpublished and never approved, and
        // "incomplete" is never approved.
        CardIssuer cardIssuer = cardIssuer("issuer", true, true);
        CardIssuer otherIssuer = cardIssuer("other", true, true);
        ApplicationProvider approved = applicationProvider("approved", true, true);
        ApplicationProvider notApproved = applicationProvider("notapproved", true, true);
        ApplicationProvider revoked = applicationProvider("revoked", true, true);
        ApplicationProvider unpublished = applicationProvider("unpublished", true, true);
        ApplicationProvider unpublishedNotApproved = applicationProvider("hidden", true, true);
        applicationProvider("incomplete", true, false);
        approve(cardIssuer, approved.getApplication(), ApprovalTypeEnum.FOR_SHARED_SLOT);
        approve(otherIssuer, notApproved.getApplication(), ApprovalTypeEnum.FOR_SHARED_SLOT);
        approve(cardIssuer, revoked.getApplication(), ApprovalTypeEnum.FOR_SHARED_SLOT);
        approve(cardIssuer, unpublished.getApplication(), ApprovalTypeEnum.FOR_DEDICATED_SLOT);
        unpublished.getApplication().setUnpublishedOn(1_700_000_100L);
        unpublishedNotApproved.getApplication().setUnpublishedOn(1_700_000_100L);
        // The approved application is installed once for each issuer, so a per-issuer count must
        // give 1, not 2.
        entityManager.persist(ApplicationInstallation.newInstance(approved.getApplication(), cardIssuer, 1_700_000_200L));
        entityManager.persist(ApplicationInstallation.newInstance(approved.getApplication(), otherIssuer, 1_700_000_200L));
        commit();
        // As in the other tests, revocation is written after the commit by direct SQL.
        TestDatabase.execute("UPDATE ApprovedApplication SET revocationOn = 1700000300 WHERE application_id = ?",
                revoked.getApplication().getId());

        List<ApplicationDto> applications = new CardIssuerDao(domainQueryFactory).getApplications(cardIssuer);

        // "hidden" and "incomplete" are missing from the list. An application approved only for
        // another issuer still shows up, as NOT_APPROVED, and the names follow the state order
        // shown in the next assertion.
        assertEquals("[approved app, unpublished app, notapproved app, revoked app]",
                applications.stream().map(ApplicationDto::getApplicationName).collect(Collectors.toList()).toString());
        assertEquals("[APPROVED, UNPUBLISHED, NOT_APPROVED, REVOKED]",
                applications.stream().map(ApplicationDto::getState).collect(Collectors.toList()).toString());
        // Counts only this issuer's installation of the approved application.
        assertEquals(Long.valueOf(1), applications.get(0).getNumberOfInstallations());
        assertEquals(ApprovalTypeEnum.FOR_DEDICATED_SLOT, applications.get(1).getApprovalType());
        // An application that is not approved has a null installation count, not zero.
        assertNull(applications.get(2).getNumberOfInstallations());
        // An unpublished application is still found when it is approved for this issuer; one that
        // is unpublished and not approved is not found at all.
        assertTrue(new CardIssuerDao(domainQueryFactory)
                .getApplication(cardIssuer.getId(), unpublished.getApplication().getId()).get().isApplicationDataComplete());
        assertFalse(new CardIssuerDao(domainQueryFactory)
                .getApplication(cardIssuer.getId(), unpublishedNotApproved.getApplication().getId()).isPresent());
    }

    @Test
    public void cardIssuersAreFoundByUsernameAndNdefUrlTokenAndUnconfirmedOnesAreListed() throws Exception {
        CardIssuer ready = cardIssuer("ready", true, true);
        cardIssuer("unconfirmed", false, false);
        commit();
        CardIssuerDao cardIssuerDao = new CardIssuerDao(domainQueryFactory);

        // The expected values show that the helper stores username "ci-" plus the name and NDEF
        // token "token-" plus the name.
        assertEquals(ready.getId(), cardIssuerDao.getByUsername("ci-ready").get().getId());
        assertFalse(cardIssuerDao.existsWithUsername("ci-unknown"));
        assertEquals(ready.getId(), cardIssuerDao.getByNdefUrlToken("token-ready").get().getId());
        assertFalse(cardIssuerDao.existsWithNdefUrlToken("token-unknown"));
        assertEquals("unconfirmed", cardIssuerDao.getUnconfirmedCardIssuers().get(0).getCompany());
        // Only the one unconfirmed issuer is counted, matching the single-entry list above.
        assertEquals(1, cardIssuerDao.getNumberOfUnconfirmedCardIssuers());
        // Both created issuers come back here, including the unconfirmed one built with false
        // flags.
        assertEquals(2, cardIssuerDao.getAllWithCompleteData().size());
        assertTrue(cardIssuerDao.getByIdWithAppDataComplete(ready.getId()).isCardDataComplete());
    }
}
