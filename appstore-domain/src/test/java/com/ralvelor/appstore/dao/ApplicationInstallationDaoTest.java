/*
 * Checks ApplicationInstallationDao's reports over the window FROM to TO. Installations at FROM -
 * 1 and TO fall outside it, those at FROM and TO - 1 count, and rows are grouped per card issuer
 * and application. The test also checks the per-pair count, which ignores the window.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;

import com.ralvelor.appstore.entity.ApplicationInstallation;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ReportRow;

import java.util.List;

import org.junit.Test;

public class ApplicationInstallationDaoTest extends AbstractDaoTest {

    private static final long FROM = 1_700_000_000L;
    private static final long TO = 1_700_100_000L;

    private void install(ApplicationProvider provider, CardIssuer cardIssuer, long installedOn) {
        entityManager.persist(ApplicationInstallation.newInstance(provider.getApplication(), cardIssuer, installedOn));
    }

    @Test
    public void reportsCountTheHalfOpenWindowGroupedByCardIssuerAndApplication() {
        CardIssuer alpha = cardIssuer("alpha", true, true);
        CardIssuer beta = cardIssuer("beta", true, true);
        ApplicationProvider first = applicationProvider("first", true, true);
        ApplicationProvider second = applicationProvider("second", true, true);
        // Of these four alpha/first installs, only FROM and TO - 1 lie in [FROM, TO), giving the
        // report count of 2 asserted below, while all four count for getNumberOfInstallations.
        install(first, alpha, FROM - 1);
        install(first, alpha, FROM);
        install(first, alpha, TO - 1);
        install(first, alpha, TO);
        install(second, alpha, FROM + 5);
        install(first, beta, FROM + 5);
        commit();
        ApplicationInstallationDao applicationInstallationDao = new ApplicationInstallationDao(domainQueryFactory);

        List<ReportRow> all = applicationInstallationDao.getReportsOfInstallations(FROM, TO);
        // The issuer overload keeps alpha's two groups; the provider overload keeps the single
        // group of second.
        List<ReportRow> ofAlpha = applicationInstallationDao.getReportsOfInstallations(alpha, FROM, TO);
        List<ReportRow> ofSecond = applicationInstallationDao.getReportsOfInstallations(second, FROM, TO);

        // There are three groups, alpha/first, alpha/second and beta/first, with alpha/first first
        // and beta last.
        assertEquals(3, all.size());
        assertEquals("alpha", all.get(0).getCardIssuerCompany());
        assertEquals("first", all.get(0).getApplicationProviderName());
        assertEquals("first app", all.get(0).getApplicationName());
        assertEquals("alpha card", all.get(0).getCardName());
        assertEquals(2, all.get(0).getNumberOfInstallations());
        assertEquals("beta", all.get(2).getCardIssuerCompany());
        assertEquals(2, ofAlpha.size());
        assertEquals(1, ofSecond.size());
        assertEquals(1, ofSecond.get(0).getNumberOfInstallations());
        assertEquals(4, applicationInstallationDao.getNumberOfInstallations(alpha.getId(), first.getId()));
        // Beta has no install of second's application, so the count is 0 rather than an error.
        assertEquals(0, applicationInstallationDao.getNumberOfInstallations(beta.getId(), second.getId()));
    }
}
