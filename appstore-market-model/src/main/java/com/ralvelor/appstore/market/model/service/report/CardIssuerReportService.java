/*
 * Runs monthly card issuer reporting on top of AbstractReportService. The constructor configures
 * the base class with the card issuer CSV generator, a five-month look-back and the CARD_ISSUER
 * report type. sendOutstandingReports loads every issuer with complete data and hands them, with a
 * new CardIssuerReportSender, to the inherited overload. The three overrides supply the
 * issuer-specific parts: checking the report log, fetching installation rows for a time range, and
 * deciding whether an issuer may get a report for a given month.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.CardIssuerRepository;
import com.ralvelor.appstore.repository.ReportLogRepository;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CardIssuerReportService extends AbstractReportService<CardIssuer> {

	private static final Logger LOGGER = LoggerFactory.getLogger(CardIssuerReportService.class);
	/**
	 * Passed to the base class as its look-back setting, in months.
	 */
	public static final int NUMBER_OF_MONTHS_TO_LOOK_BACK = 5;

	private final ApplicationInstallationRepository applicationInstallationRepository;
	private final CardIssuerRepository cardIssuerRepository;
	private final ReportLogRepository reportLogRepository;
	private final EmailNotifier emailNotifier;

	@Inject
	public CardIssuerReportService(ApplicationInstallationRepository applicationInstallationRepository,
			CardIssuerRepository cardIssuerRepository, ReportLogRepository reportLogRepository, Clock clock,
			EmailNotifier emailNotifier) {
		super(reportLogRepository, clock, CardIssuerReportCsvGenerator.INSTANCE, NUMBER_OF_MONTHS_TO_LOOK_BACK,
				ReportTypeEnum.CARD_ISSUER);
		this.applicationInstallationRepository = applicationInstallationRepository;
		this.cardIssuerRepository = cardIssuerRepository;
		this.reportLogRepository = reportLogRepository;
		this.emailNotifier = emailNotifier;
	}

	public void sendOutstandingReports() {
		LOGGER.info("start to send card issuer reports");
		List<CardIssuer> cardIssuers = cardIssuerRepository.getAllWithCompleteData();
		// Builds a new sender on each run around the injected notifier.
		sendOutstandingReports(cardIssuers, new CardIssuerReportSender(emailNotifier));
		LOGGER.info("finished to send card issuer reports");
	}

	@Override
	protected boolean existsReportFor(CardIssuer cardIssuer, YearMonth previousYearMonth) {
		// The lookup uses the issuer id and the month, not the issuer object.
		return reportLogRepository.existsReportLogForCardIssuer(cardIssuer.getId(), previousYearMonth);
	}

	@Override
	protected List<ReportRow> getReportsOfInstallations(CardIssuer cardIssuer, long fromTimestampInclusive,
			long toTimestampExclusive) {
		// The bounds pass through unchanged: the start is inclusive and the end is exclusive.
		return applicationInstallationRepository.getReportsOfInstallations(cardIssuer, fromTimestampInclusive,
				toTimestampExclusive);
	}

	@Override
	protected boolean isReportSendingAllowed(CardIssuer cardIssuer, YearMonth yearMonthOfReport) {
		// An issuer that is not confirmed is never allowed a report, whatever the month.
		if (!cardIssuer.isConfirmed()) {
			return false;
		}

		final long registrationConfirmedOn = cardIssuer.getRegistrationConfirmedOn();
		// The confirmation time is in epoch seconds and is mapped to a month in the JVM's default
		// zone, so a confirmation near a month boundary can fall into different months on servers
		// with different zones. A confirmation in the report month itself passes, because isAfter
		// is false; a confirmation in the next month is rejected.
		final YearMonth yearMonthOfRegistrationConfirmation = YearMonth
				.from(Instant.ofEpochSecond(registrationConfirmedOn).atZone(ZoneId.systemDefault()));
		if (yearMonthOfRegistrationConfirmation.isAfter(yearMonthOfReport)) {
			return false;
		}

		return true;
	}

}
