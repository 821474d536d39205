/*
 * Checks two small DAO lookups. The email queue returns the entry with the lowest insertion time,
 * whatever order the entries were persisted in. A report log is found only when its report type,
 * receiver id and month all match.
 */
package com.ralvelor.appstore.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.entity.ReportLog;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.entity.SendEmailQueueEntry;

import java.time.YearMonth;

import org.junit.Test;

public class SendEmailQueueEntryAndReportLogDaoTest extends AbstractDaoTest {

    /**
     * Each entry differs only in subject and insertion time; the subject identifies it in the
     * assertion.
     */
    private void queue(String subject, long insertedOn) {
        entityManager.persist(SendEmailQueueEntry.builder().emailAddress("someone@mail.test").subject(subject)
                .message("text").insertedOn(insertedOn).build());
    }

    @Test
    public void theOldestQueuedEmailComesFirst() {
        SendEmailQueueEntryDao sendEmailQueueEntryDao = new SendEmailQueueEntryDao(domainQueryFactory);
        // An empty queue gives an empty Optional.
        assertFalse(sendEmailQueueEntryDao.getOldestEntry().isPresent());

        // Entries are persisted out of time order, so a DAO that went by persist order would
        // wrongly return "second".
        queue("second", 200);
        queue("first", 100);
        queue("third", 300);

        assertEquals("first", sendEmailQueueEntryDao.getOldestEntry().get().getSubject());
    }

    @Test
    public void reportLogsAreFoundPerReportTypeReceiverAndMonth() {
        // A single card issuer report log for receiver 7 and one month; each check below changes
        // exactly one of type, receiver or month.
        entityManager.persist(ReportLog.builder().receiver_id(7).sentTimestamp(1_700_000_000L)
                .reportYearMonth(YearMonth.of(2026, 3)).type(ReportTypeEnum.CARD_ISSUER).build());
        ReportLogDao reportLogDao = new ReportLogDao(domainQueryFactory);

        assertTrue(reportLogDao.existsReportLogForCardIssuer(7, YearMonth.of(2026, 3)));
        assertFalse(reportLogDao.existsReportLogForAdmin(7, YearMonth.of(2026, 3)));
        assertFalse(reportLogDao.existsReportLogForAppProvider(7, YearMonth.of(2026, 3)));
        assertFalse(reportLogDao.existsReportLogForCardIssuer(7, YearMonth.of(2026, 4)));
        // A different receiver with the same type and month is not found.
        assertFalse(reportLogDao.existsReportLogForCardIssuer(8, YearMonth.of(2026, 3)));
    }
}
