/*
 * Mails a monthly report to the administrator's email address, naming the attachment after the
 * report month. September 2017, for example, gives Report-2017-09.csv. The base class fills the
 * subject and message with the same year and month.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.entity.Administrator;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;

import java.time.YearMonth;

public class AdminReportSender extends AbstractReportSender<Administrator> {

    public static final String EMAIL_SUBJECT_PATTERN = "NXP MIFARE.net AppStore, Monthly Report for %4d-%02d";
    public static final String EMAIL_ATTACHMENT_FILE_NAME_PATTERN = "Report-%d-%02d.csv";
    public static final String EMAIL_MESSAGE_PATTERN = "Monthly Report for %d-%02d, see attachment.";
    public static final String EMAIL_ATTACHMENT_DESCRIPTION = "Monthly Report";
    

    /**
     * This constructor is package-private. AdminReportService builds a new sender on each run.
     */
    AdminReportSender(EmailNotifier emailNotifier) {
        super(emailNotifier, EMAIL_ATTACHMENT_DESCRIPTION, EMAIL_SUBJECT_PATTERN, EMAIL_MESSAGE_PATTERN);
    }

    @Override
    public boolean send(Administrator administrator, String report, YearMonth yearMonthOfReport, long now) {
        String attachmentFileName = String.format(EMAIL_ATTACHMENT_FILE_NAME_PATTERN, yearMonthOfReport.getYear(), yearMonthOfReport.getMonthValue());

        return sendEmail(administrator.getEmail(), report, yearMonthOfReport, attachmentFileName);
    }
}
