/*
 * Renders report rows as CSV text with a three-column header. It then writes one line per row:
 * card issuer company, card name and installation count. The separator and line ending come from
 * MarketConstants.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.market.commons.rest.MarketConstants;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public enum AppProviderReportCsvGenerator implements ReportCsvGenerator {
    INSTANCE ;

    @Override
    public String generate(List<ReportRow> reportRows) {
        StringBuilder sb = new StringBuilder();
        sb.append("Card Issuer Name");
        sb.append(MarketConstants.REPORT_FIELD_SEPARATOR);
        sb.append("Card Name");
        sb.append(MarketConstants.REPORT_FIELD_SEPARATOR);
        sb.append("# of Installations");
        sb.append(MarketConstants.REPORT_NEW_LINE);

        // Text fields are escaped with escapeCsv, and counts are appended as numbers. An empty
        // list yields only the header line.
        for (ReportRow reportRow: reportRows) {
            sb.append(StringEscapeUtils.escapeCsv(reportRow.getCardIssuerCompany()));
            sb.append(MarketConstants.REPORT_FIELD_SEPARATOR);
            sb.append(StringEscapeUtils.escapeCsv(reportRow.getCardName()));
            sb.append(MarketConstants.REPORT_FIELD_SEPARATOR);
            sb.append(reportRow.getNumberOfInstallations());
            sb.append(MarketConstants.REPORT_NEW_LINE);
        }

        return sb.toString();
    }
}
