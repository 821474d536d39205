/*
 * Persists report logs and checks whether a log already exists for one administrator, card issuer
 * or application provider in one calendar month, given as a YearMonth.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.ReportLog;

import java.time.YearMonth;

public interface ReportLogRepository extends Repository<ReportLog> {
    boolean existsReportLogForAdmin(final long adminId, YearMonth of);
    boolean existsReportLogForCardIssuer(final long cardIssuerId, YearMonth of);
    boolean existsReportLogForAppProvider(final long applicationProviderId, YearMonth of);
}
