/*
 * Turns a list of report rows into CSV text for a report.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.entity.dto.ReportRow;

import java.util.List;

public interface ReportCsvGenerator {

	public String generate(List<ReportRow> reportRows);

}
