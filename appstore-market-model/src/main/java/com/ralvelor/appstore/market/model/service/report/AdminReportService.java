/*
 * Sends monthly installation reports to every administrator returned by getAll. The base class
 * loop runs over five completed months with a fresh AdminReportSender and tags log entries as
 * ADMIN. The installation query here gets only the time range, so every administrator receives the
 * same report contents. Sending is never refused. Months still outstanding are found per
 * administrator through the report log repository.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.entity.Administrator;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.repository.AdministratorRepository;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.ReportLogRepository;

import java.time.YearMonth;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AdminReportService extends AbstractReportService<Administrator> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AdminReportService.class);

    /**
     * Passed to the base class. With now in 2017-10, report months 2017-05 through 2017-09 are
     * checked on each run.
     */
    public static final int NUMBER_OF_MONTHS_TO_LOOK_BACK = 5;


    private final ApplicationInstallationRepository applicationInstallationRepository;
    private final AdministratorRepository administratorRepository;
    /**
     * The same repository instance the base class receives, kept here for existsReportFor.
     */
    private final ReportLogRepository reportLogRepository;
    private final EmailNotifier emailNotifier;

    @Inject
    public AdminReportService(AdministratorRepository administratorRepository, ApplicationInstallationRepository applicationInstallationRepository, ReportLogRepository reportLogRepository, Clock clock, EmailNotifier emailNotifier) {
        super(reportLogRepository, clock, AdminReportCsvGenerator.INSTANCE, NUMBER_OF_MONTHS_TO_LOOK_BACK, ReportTypeEnum.ADMIN);

        this.applicationInstallationRepository = applicationInstallationRepository;
        this.administratorRepository = administratorRepository;
        this.reportLogRepository = reportLogRepository;
        this.emailNotifier = emailNotifier;
    }

    public void sendOutstandingAdminReports() {
        LOGGER.info("start to send admin reports");

        List<Administrator> administrators = administratorRepository.getAll();
        sendOutstandingReports(administrators, new AdminReportSender(emailNotifier));

        LOGGER.info("finished to send admin reports");
    }
    
    @Override
    protected boolean existsReportFor(Administrator admin, YearMonth previousYearMonth) {
        return reportLogRepository.existsReportLogForAdmin(admin.getId(), previousYearMonth);
    }

    @Override
    protected List<ReportRow> getReportsOfInstallations(Administrator entity, long fromTimestampInclusive, long toTimestampExclusive) {
        // The administrator argument goes unused, because the repository query receives only the
        // time bounds.
        return applicationInstallationRepository.getReportsOfInstallations(fromTimestampInclusive, toTimestampExclusive);
    }

    @Override
    protected boolean isReportSendingAllowed(Administrator entity, YearMonth yearMonthOfReport) {
        // Always true, so every month without a log entry is sent to each administrator.
        return true;
    }
}
