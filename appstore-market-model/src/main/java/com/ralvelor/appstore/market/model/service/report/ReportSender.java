/*
 * Sends one recipient the report text for a given month and returns a boolean outcome.
 */
package com.ralvelor.appstore.market.model.service.report;

import java.time.YearMonth;

public interface ReportSender<T> {
	
	boolean send(T recipient, String report, YearMonth yearMonthOfReport, long now);

}
