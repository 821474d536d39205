/*
 * Checks monthly CSV report mails end to end. A confirmed card issuer and a published provider get
 * backdated confirmation times, and installations are written straight into the database. An
 * administrator is inserted, then the admin, card issuer and provider report services run twice.
 * The queued mails that carry an attachment are compared as text, and ReportLog must hold one row
 * per report, so the second run must add nothing.
 */
package com.ralvelor.appstore.market.model.service.report;

import static org.junit.Assert.assertEquals;

import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.SendEmailQueueEntry;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerDto;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.service.CardIssuerService;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.junit.Test;

public class ReportServiceTest extends MarketModelTestSupport {

    /**
     * Gives epoch seconds at local midnight of the given day in the JVM default zone; the SQL
     * below writes these values into registrationConfirmedOn and installedOn.
     */
    private static long timestamp(YearMonth yearMonth, int day) {
        return yearMonth.atDay(day).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Runs all three senders inside one run call: admin reports first, then card issuer reports,
     * then provider reports.
     */
    private static void sendOutstandingReports() {
        run(() -> {
            get(AdminReportService.class).sendOutstandingAdminReports();
            get(CardIssuerReportService.class).sendOutstandingReports();
            get(AppProviderReportService.class).sendOutstandingReports();
        });
    }

    /**
     * Keeps only the queue entries that have an attachment file name, so plain mails drop out.
     * Each entry becomes the address, a space, the file name, a newline and the CSV. The list is
     * then sorted by String order, so each index is fixed whatever the insertion order: uppercase
     * sorts first, so "Transit@" entries come before "admin@" ones and "ticketing@" comes last.
     */
    private static List<String> queuedReports() {
        return call(() -> get(EntityManager.class).createQuery("SELECT e FROM SendEmailQueueEntry e "
                + "WHERE e.textFileAttachmentFileName IS NOT NULL",
                SendEmailQueueEntry.class).getResultList().stream()
                .map(entry -> entry.getEmailAddress() + " " + entry.getTextFileAttachmentFileName() + "\n"
                        + entry.getTextFileAttachmentContent())
                .sorted().collect(Collectors.toList()));
    }

    @Test
    public void eachReceiverGetsOneCsvMailPerMonthNotYetLoggedSinceItsConfirmation() {
        YearMonth thisMonth = YearMonth.now();
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV1", 4096);
        ApplicationProvider provider = publishedProvider("ticketing", 0x303030, 256);
        // The Museum issuer is registered and given its details through updateCardIssuer but stays
        // unconfirmed.
        long unconfirmed = call(() -> get(CardIssuerService.class).registerCardIssuer("Museum", "museum@issuer.test")
                .getId());
        run(() -> get(CardIssuerService.class).updateCardIssuer(unconfirmed, json("{\"company\": \"Museum\", "
                + "\"email\": \"museum@issuer.test\", \"numberOfCards\": \"LESS_THAN_5000\"}", CardIssuerDto.class)));
        // Backdates the issuer's confirmation to day 10 two months ago and the provider's to day
        // 10 of last month, so their reports start at different months.
        TestDatabase.execute("UPDATE CardIssuer SET registrationConfirmedOn = ? WHERE id = ?",
                timestamp(thisMonth.minusMonths(2), 10), cardIssuer.getId());
        TestDatabase.execute("UPDATE ApplicationProvider SET registrationConfirmedOn = ? WHERE id = ?",
                timestamp(thisMonth.minusMonths(1), 10), provider.getId());
        // These names contain commas and double quotes to test CSV quoting: 'ticketing, "day" app'
        // must come out as "ticketing, ""day"" app", and 'Transit card, gold' must come out inside
        // quotes.
        TestDatabase.execute("UPDATE Application SET appName = 'ticketing, \"day\" app' WHERE id = ?",
                provider.getApplication().getId());
        TestDatabase.execute("UPDATE CardIssuer SET cardName = 'Transit card, gold' WHERE id = ?", cardIssuer.getId());
        TestDatabase.execute("INSERT INTO users (id, username, iterations) VALUES (900, 'admin', 0)");
        TestDatabase.execute("INSERT INTO Administrator (id, version, email, user_id) VALUES (900, 0, 'admin@store.test', 900)");
        // Two installations fall in last month (days 1 and 20), one two months ago and one in the
        // current month, so every report for last month counts 2.
        long[] installedOn = { timestamp(thisMonth.minusMonths(1), 1), timestamp(thisMonth.minusMonths(1), 20),
                timestamp(thisMonth.minusMonths(2), 5), timestamp(thisMonth, 1) };
        for (int i = 0; i < installedOn.length; i++) {
            TestDatabase.execute("INSERT INTO ApplicationInstallation (id, application_id, cardIssuer_id, installedOn) "
                    + "VALUES (?, ?, ?, ?)", i + 1L, provider.getApplication().getId(), cardIssuer.getId(), installedOn[i]);
        }

        // The second run must find every month already logged; otherwise both the report count and
        // the ReportLog count would exceed 8.
        sendOutstandingReports();
        sendOutstandingReports();

        List<String> reports = queuedReports();
        YearMonth lastMonth = thisMonth.minusMonths(1);
        // Joins the year and the zero-padded month with a dash, as in the attachment names; month
        // 3, for example, gives "-03".
        String lastMonthName = String.format("%d-%02d", lastMonth.getYear(), lastMonth.getMonthValue());
        assertEquals(8, reports.size());
        assertEquals("admin@store.test Report-" + lastMonthName + ".csv\n"
                + "Card Issuer,AppProvider Name,Application Name,# of Installations\n"
                + "Transit,ticketing,\"ticketing, \"\"day\"\" app\",2\n", reports.get(6));
        assertEquals("Transit@issuer.test Transit-Report-" + lastMonthName + ".csv\n"
                + "AppProvider Name,Application Name,# of Installations\n"
                + "ticketing,\"ticketing, \"\"day\"\" app\",2\n", reports.get(1));
        assertEquals("ticketing@provider.test ticketing-Report-" + lastMonthName + ".csv\n"
                + "Card Issuer Name,Card Name,# of Installations\nTransit,\"Transit card, gold\",2\n", reports.get(7));
        assertEquals(Long.valueOf(8), call(() -> get(EntityManager.class)
                .createQuery("SELECT COUNT(r) FROM ReportLog r", Long.class).getSingleResult()));
    }
}
