/*
 * Mails a monthly report to an application provider's email address, naming the attachment after
 * the provider and the report month. The subject and message are filled by the base class.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;

import java.time.YearMonth;

public class AppProviderReportSender extends AbstractReportSender<ApplicationProvider> {
    public static final String EMAIL_SUBJECT_PATTERN = "NXP MIFARE.net AppStore, Monthly Report for %4d-%02d";
    public static final String EMAIL_ATTACHMENT_FILE_NAME_PATTERN = "%s-Report-%d-%02d.csv";
    public static final String EMAIL_MESSAGE_PATTERN = "Monthly Report for %d-%02d, see attachment.";
    public static final String EMAIL_ATTACHMENT_DESCRIPTION = "Monthly Report";

    public AppProviderReportSender(EmailNotifier emailNotifier) {
        super(emailNotifier, EMAIL_ATTACHMENT_DESCRIPTION, EMAIL_SUBJECT_PATTERN, EMAIL_MESSAGE_PATTERN);
    }

    @Override
    public boolean send(ApplicationProvider applicationProvider, String report, YearMonth yearMonthOfReport, long now) {
        // The %s takes the provider name as it stands. For example, a provider named Shop gets
        // Shop-Report-2017-09.csv for September 2017, and any characters in the name appear
        // unchanged in the file name.
        String attachmentFileName = String.format(EMAIL_ATTACHMENT_FILE_NAME_PATTERN,
                applicationProvider.getName(),
                yearMonthOfReport.getYear(),
                yearMonthOfReport.getMonthValue()
        );

        return sendEmail(applicationProvider.getEmail(), report, yearMonthOfReport, attachmentFileName);
    }
}
