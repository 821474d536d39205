/*
 * Answers whether a report log already exists for one receiver and month. The three public checks
 * differ only in the ReportTypeEnum they pass to the shared private query.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.entity.ReportLog;
import com.ralvelor.appstore.entity.ReportTypeEnum;
import com.ralvelor.appstore.query.ReportLogQuery;
import com.ralvelor.appstore.repository.ReportLogRepository;

import java.time.YearMonth;

@Singleton
public class ReportLogDao extends AbstractDao<ReportLog> implements
		ReportLogRepository {

	@Inject
	public ReportLogDao(DomainQueryFactory domainQueryFactory) {
		super(domainQueryFactory);
	}

	@Override
	public boolean existsReportLogForAdmin(long adminId, YearMonth yearMonth) {
		return existsReportLog(ReportTypeEnum.ADMIN, adminId, yearMonth);
	}

	@Override
	public boolean existsReportLogForCardIssuer(long cardIssuerId, YearMonth yearMonth) {
		return existsReportLog(ReportTypeEnum.CARD_ISSUER, cardIssuerId, yearMonth);
	}

	@Override
	public boolean existsReportLogForAppProvider(long appProviderId, YearMonth yearMonth) {
		return existsReportLog(ReportTypeEnum.APP_PROVIDER, appProviderId, yearMonth);
	}
	
	/**
	 * The receiver id means an admin, card issuer or app provider id according to the type, and
	 * both must match, so equal numeric ids of different receiver kinds don't collide; the report
	 * exists when the query yields a row.
	 */
	private boolean existsReportLog(ReportTypeEnum reportType, long receiverId, YearMonth yearMonth) {
		ReportLogQuery reportLogQuery = domainQueryFactory.newReportLogQuery();
		reportLogQuery.ofType(reportType);
		reportLogQuery.withReceiverId(receiverId);
		reportLogQuery.withYearMonth(yearMonth);
		
		return reportLogQuery.getSingleResult().isPresent();
	}
}
