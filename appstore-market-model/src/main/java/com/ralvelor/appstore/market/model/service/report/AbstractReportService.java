/*
 * Sends monthly reports for one kind of recipient entity. It visits each of the last
 * maxNumberOfMonthsToLookBack completed months, oldest first, and handles every entity for one
 * month before moving to the next. For each entity it skips months that already have a report,
 * asks the subclass whether sending is allowed, builds a CSV from the subclass's installation rows
 * for that month and passes it to a ReportSender. A ReportLog entry is written only after a
 * successful send. Month boundaries use the clock's value read as epoch seconds in the system
 * default time zone.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.entity.AbstractStrongEntity;
import com.ralvelor.appstore.entity.ReportLog;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.repository.ReportLogRepository;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports are for completed months.
 * Only missing reports are sent, i.e. we check for the last maxNumberOfMonthsToLookBack months for each entity that there are reports. If not, we generate and send the reports for those months.
 */
public abstract class AbstractReportService<T extends AbstractStrongEntity> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractReportService.class);
    private final ReportLogRepository reportLogRepository;
    private final Clock clock;
    private final ReportCsvGenerator reportCsvGenerator;
    /**
     * The number of completed months checked per run, counting back from the month before the
     * current one. A value below 1 makes the outer loop run zero times.
     */
    private final int maxNumberOfMonthsToLookBack; 
    private final ReportTypeEnum reportType;
    
    protected AbstractReportService(ReportLogRepository reportLogRepository, Clock clock, ReportCsvGenerator reportCsvGenerator, int maxNumberOfMonthsToLookBack, ReportTypeEnum reportType) {
        this.reportLogRepository = reportLogRepository;
        this.clock = clock;
        this.reportCsvGenerator = reportCsvGenerator;
        this.maxNumberOfMonthsToLookBack = maxNumberOfMonthsToLookBack;
        this.reportType = reportType;
    }

    /**
     * Returns at once for a null or empty list. The clock is read once per run, so every month and
     * every entity uses the same now, both for month boundaries and for the log entry's sent
     * timestamp. Example with a look-back of 5 and now in 2017-10: the first pass gives
     * currentYearMonth 2017-06 and report month 2017-05, and the last pass gives 2017-10 and
     * 2017-09.
     */
    protected void sendOutstandingReports(List<T> entities, ReportSender<T> reportSender) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        long now = clock.getCurrentTimestamp();
        YearMonth nowYearMonth = buildCurrentYearMonth(now);
        LOGGER.trace("now={}, nowYearMonth={}", now, nowYearMonth);
        
        for (int numberOfMonthsToLookBack = maxNumberOfMonthsToLookBack; numberOfMonthsToLookBack >= 1; numberOfMonthsToLookBack--) {
            // -1 for: If numberOfMonthsToLookBack is 1, then the currentYearMonth must be nowYearMonth, which contains the report for the last finished month.
            YearMonth currentYearMonth = nowYearMonth.minusMonths(numberOfMonthsToLookBack - 1);
            // If currentYearMonth is same as nowYearMonth and now=2017-10-20, then the previousYearMonth is 2017-09.
            YearMonth previousYearMonth = currentYearMonth.minusMonths(1);
            LOGGER.trace("numberOfMonthsToLookBack={}, currentYearMonth={}, previousYearMonth={}", numberOfMonthsToLookBack, currentYearMonth, previousYearMonth);
            LOGGER.debug("start to send reports for {}", previousYearMonth);

            for (T entity : entities) {
                sendOutstandingReport(entity, reportSender, now, currentYearMonth, previousYearMonth);
            }
        }
    }
    
    /**
     * Handles one entity and one report month. The log check comes first, so a month already sent
     * costs no report query. A disallowed month or a failed send leaves no entry, so later runs
     * check it again until it leaves the look-back window.
     */
    private void sendOutstandingReport(T entity, ReportSender<T> reportSender, long now, YearMonth currentYearMonth, YearMonth previousYearMonth){
        boolean existsReportLog = existsReportFor(entity, previousYearMonth);
        if (!existsReportLog) {
            String entityClass = entity.getClass().getSimpleName();
            LOGGER.info("send outstanding report for {} to {} with id {}", previousYearMonth, entityClass, entity.getId());

            // Returns before the report is built, so a disallowed month produces neither an email
            // nor a log entry.
            if(!isReportSendingAllowed(entity, previousYearMonth)){
                return;
            }

            String report = buildReportWithin(entity, previousYearMonth, currentYearMonth);
            boolean wasEmailSent = reportSender.send(entity, report, previousYearMonth, now);
            if (wasEmailSent) {
                createReportLogEntry(entity, now, previousYearMonth);
            }
        }
    }
    
    /**
     * The entry stores the report month, not the send month, together with the entity id, the send
     * timestamp and this service's report type.
     */
    private void createReportLogEntry(T entity, long currentTimestamp, YearMonth previousYearMonth) {
        Long entityId = entity.getId();

        ReportLog reportLog = ReportLog.builder()
                .receiver_id(entityId)
                .sentTimestamp(currentTimestamp)
                .reportYearMonth(previousYearMonth)
                .type(reportType)
                .build();
        reportLogRepository.add(reportLog);
        LOGGER.debug("create report log entry: entity.id={}, currentTimestamp={}, previousYearMonth={}", entityId, currentTimestamp, previousYearMonth);
    }

    /**
     * Subclass hook that returns true when a report for this entity and month is already recorded.
     * A true result skips the month without calling the other hooks.
     */
    protected abstract boolean existsReportFor(T entity, YearMonth previousYearMonth);
    /**
     * Subclass hook that returns false to suppress the report for this month. Nothing is logged,
     * so the same month is asked about again on later runs.
     */
    protected abstract boolean isReportSendingAllowed(T entity, YearMonth previousYearMonth);

    /**
     * The report covers a half-open range from midnight on day 1 of the report month to midnight
     * on day 1 of the next month. For report month 2017-09 that is 2017-09-01 00:00 inclusive to
     * 2017-10-01 00:00 exclusive.
     */
    private String buildReportWithin(T entity, YearMonth previousYearMonth, YearMonth currentYearMonth) {
        long fromTimestampInclusive = getTimestampOfDay1Midnight(previousYearMonth);
        long toTimestampExclusive = getTimestampOfDay1Midnight(currentYearMonth);
        List<ReportRow> reportRows = getReportsOfInstallations(entity, fromTimestampInclusive, toTimestampExclusive);

        return reportCsvGenerator.generate(reportRows);
    }

    /**
     * Subclass hook that returns the installation rows for a range of epoch seconds, from the
     * inclusive bound up to but excluding the exclusive one. The rows go unchanged to the CSV
     * generator.
     */
    protected abstract List<ReportRow> getReportsOfInstallations(T entity, long fromTimestampInclusive, long toTimestampExclusive);

    /**
     * Reads the timestamp as epoch seconds and wraps it in a fixed java.time clock. YearMonth.now
     * then returns the month of that instant in the system default zone, not the month of the real
     * current time.
     */
    private YearMonth buildCurrentYearMonth(long currentTimestamp) {
        Instant instant = Instant.ofEpochSecond(currentTimestamp);
        java.time.Clock fixedClock = java.time.Clock.fixed(instant, ZoneId.systemDefault());

        return YearMonth.now(fixedClock);
    }

    /**
     * Returns the epoch seconds of local midnight on the first day of the month, resolved in the
     * system default zone.
     */
    private long getTimestampOfDay1Midnight(YearMonth yearMonth) {
        return yearMonth
                .atDay(1)
                .atTime(0, 0, 0)
                .atZone(ZoneId.systemDefault())
                .toEpochSecond();
    }
}
