/*
 * Tests ApplicationProviderDao against the real schema. It covers how getAll derives each
 * application's status and orders providers, and the lookups by id and username with their
 * not-found behaviour. It also covers the unconfirmed list and count, and the list of card issuers
 * with complete data, each flagged by whether it approved the provider's application.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ApplicationStatusEnum;
import com.ralvelor.appstore.entity.ApprovalTypeEnum;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.CardIssuerApprovedApplicationDto;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ApplicationProviderDaoTest extends AbstractDaoTest {

    @Test
    public void getAllSetsTheAppDataCompleteFlagAndSortsByStatusRank() {
        // Setting unpublishedOn on the managed entity before commit makes this one UNPUBLISHED,
        // while the incomplete provider gets MISSING_DATA.
        applicationProvider("unpublished", true, true).getApplication().setUnpublishedOn(1_700_000_100L);
        applicationProvider("unconfirmed", false, true);
        applicationProvider("published", true, true);
        applicationProvider("incomplete", true, false);
        commit();

        List<ApplicationProvider> providers = new ApplicationProviderDao(domainQueryFactory).getAll();

        // The expected order follows the status rank asserted next: MISSING_DATA, then PUBLISHED,
        // then UNPUBLISHED, with the two PUBLISHED ones in name order here. The unconfirmed
        // provider still shows PUBLISHED because its app data is complete.
        assertEquals("[incomplete, published, unconfirmed, unpublished]",
                providers.stream().map(ApplicationProvider::getName).collect(Collectors.toList()).toString());
        assertEquals("[MISSING_DATA, PUBLISHED, PUBLISHED, UNPUBLISHED]", providers.stream()
                .map(provider -> provider.getApplication().getStatus()).collect(Collectors.toList()).toString());
        // Only the incomplete provider is left out, so 3 of the 4 remain.
        assertEquals(3, new ApplicationProviderDao(domainQueryFactory).getAllWithCompleteAppData().size());
    }

    @Test
    public void providersAreFoundByIdAndUsernameAndUnconfirmedOnesAreListed() throws Exception {
        ApplicationProvider published = applicationProvider("published", true, true);
        applicationProvider("unconfirmed", false, false);
        commit();
        ApplicationProviderDao applicationProviderDao = new ApplicationProviderDao(domainQueryFactory);

        assertEquals(ApplicationStatusEnum.PUBLISHED,
                applicationProviderDao.getByIdWithAppDataComplete(published.getId()).getApplication().getStatus());
        // ap-published is the username the applicationProvider helper gives a confirmed provider.
        assertEquals(published.getId(), applicationProviderDao.getByUsername("ap-published").get().getId());
        assertFalse(applicationProviderDao.existsWithUsername("ap-unknown"));
        assertEquals("unconfirmed", applicationProviderDao.getUnconfirmedAppProviders().get(0).getAppProviderName());
        assertEquals(1, applicationProviderDao.getNumberOfUnconfirmedAppProviders());
        try {
            // An id 1000 above the existing ones matches no row, so getById throws instead of
            // returning a result.
            applicationProviderDao.getById(published.getId() + 1000);
            fail();
        } catch (EntityNotFoundInRepoException expected) {
            // no provider with this id
        }
    }

    @Test
    public void cardIssuersWithCompleteDataComeWithTheirApprovalFlagApprovedFirst() {
        ApplicationProvider provider = applicationProvider("provider", true, true);
        cardIssuer("aaa", true, true);
        CardIssuer approving = cardIssuer("zzz", true, true);
        cardIssuer("incomplete", true, false);
        approve(approving, provider.getApplication(), ApprovalTypeEnum.FOR_SHARED_SLOT);
        commit();

        List<CardIssuerApprovedApplicationDto> cardIssuers =
                new ApplicationProviderDao(domainQueryFactory).getCardIssuersWithApprovalInfo(provider.getId());

        // zzz comes before aaa because issuers that approved the application come first, and
        // incomplete is absent because its card data is not complete.
        assertEquals("[zzz, aaa]", cardIssuers.stream().map(CardIssuerApprovedApplicationDto::getCompany)
                .collect(Collectors.toList()).toString());
        assertTrue(cardIssuers.get(0).isHasApprovedApplication());
        assertFalse(cardIssuers.get(1).isHasApprovedApplication());
    }
}
