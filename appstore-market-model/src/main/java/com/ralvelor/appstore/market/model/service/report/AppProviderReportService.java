/*
 * Sends monthly installation reports to the application providers returned by
 * getAllWithCompleteAppData. The base class loop runs over five completed months with a new
 * AppProviderReportSender and tags log entries as APP_PROVIDER. Each provider's report holds only
 * the rows the installation repository returns for that provider and month. Sending is refused for
 * unconfirmed providers and for months before the month in which the registration was confirmed.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.ApplicationProviderRepository;
import com.ralvelor.appstore.repository.ReportLogRepository;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports are for completed months.
 * Only missing reports are sent, i.e. we check for the last 5 months for each application provider that there are reports. If not, we generate and send the reports for those months.
 */
@Singleton
public class AppProviderReportService extends AbstractReportService<ApplicationProvider> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppProviderReportService.class);
    /**
     * With now in 2017-10, report months 2017-05 through 2017-09 are checked on each run.
     */
    public static final int NUMBER_OF_MONTHS_TO_LOOK_BACK = 5;


    private final ApplicationInstallationRepository applicationInstallationRepository;
    private final ApplicationProviderRepository applicationProviderRepository;
    /**
     * The same instance the base class receives, used here by existsReportFor.
     */
    private final ReportLogRepository reportLogRepository;
    private final EmailNotifier emailNotifier;

    @Inject
    public AppProviderReportService(ApplicationInstallationRepository applicationInstallationRepository, ApplicationProviderRepository applicationProviderRepository, ReportLogRepository reportLogRepository, Clock clock, EmailNotifier emailNotifier) {
        super(reportLogRepository, clock, AppProviderReportCsvGenerator.INSTANCE, NUMBER_OF_MONTHS_TO_LOOK_BACK, ReportTypeEnum.APP_PROVIDER);

        this.applicationInstallationRepository = applicationInstallationRepository;
        this.applicationProviderRepository = applicationProviderRepository;
        this.reportLogRepository = reportLogRepository;
        this.emailNotifier = emailNotifier;
    }

    /**
     * Generates and sends reports in csv format for confirmed application providers.
     */
    public void sendOutstandingReports() {
        LOGGER.info("start to send application provider reports");

        // Only providers returned by this query are considered; any others get no report and no
        // log entry.
        List<ApplicationProvider> applicationProviders = applicationProviderRepository.getAllWithCompleteAppData();
        sendOutstandingReports(applicationProviders, new AppProviderReportSender(emailNotifier));

        LOGGER.info("finished to send application provider reports");
    }

    @Override
    protected boolean existsReportFor(ApplicationProvider appProvider, YearMonth previousYearMonth) {
        return reportLogRepository.existsReportLogForAppProvider(appProvider.getId(), previousYearMonth);
    }

    @Override
    protected List<ReportRow> getReportsOfInstallations(ApplicationProvider applicationProvider, long fromTimestampInclusive, long toTimestampExclusive) {
        return applicationInstallationRepository.getReportsOfInstallations(applicationProvider, fromTimestampInclusive, toTimestampExclusive);
    }

    @Override
    protected boolean isReportSendingAllowed(ApplicationProvider applicationProvider, YearMonth yearMonthOfReport) {
        // An unconfirmed provider is refused for every month. No log entry is written, so those
        // months are asked about again on later runs and can be sent after confirmation while they
        // are still within the look-back window.
        if(!applicationProvider.isConfirmed()){
            return false;
        }
        // No reports for months before the month of the registration confirmation.
        long registrationConfirmedOn = applicationProvider.getRegistrationConfirmedOn();
        // Reads the confirmation timestamp as epoch seconds and takes its year-month in the system
        // default zone. Example: a confirmation on 2017-08-15 refuses report month 2017-07 but
        // allows 2017-08, the month of confirmation, and every later month.
        YearMonth yearMonthOfRegistrationConfirmation =
                YearMonth.from(
                        Instant.ofEpochSecond(registrationConfirmedOn).atZone(ZoneId.systemDefault())
                );
        if(yearMonthOfRegistrationConfirmation.isAfter(yearMonthOfReport)){
            return false;
        }

        return true;
    }
}
