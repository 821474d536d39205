/*
 * Base class for senders that mail one monthly report as a text file attachment. A subclass's send
 * method chooses the recipient address and the attachment file name, then calls sendEmail.
 * sendEmail fills the subject and message patterns with the report month's year and month number,
 * passes everything to the email notifier and logs the result. The report service uses the
 * returned flag to decide whether to write a report log entry.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.email.TextFileAttachment;

import java.time.YearMonth;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractReportSender<T> implements ReportSender<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractReportSender.class);

    private final EmailNotifier emailNotifier;
    private final String emailAttachmentDescription;
    private final String emailSubjectPattern;
    private final String emailMessagePattern;

    /**
     * Both patterns are filled by String.format with two integers, year then month. For example,
     * "%d-%02d" with September 2017 gives "2017-09".
     */
    protected AbstractReportSender(EmailNotifier emailNotifier, String emailAttachmentDescription, String emailSubjectPattern, String emailMessagePattern) {
        this.emailNotifier = emailNotifier;
        this.emailAttachmentDescription = emailAttachmentDescription;
        this.emailSubjectPattern = emailSubjectPattern;
        this.emailMessagePattern = emailMessagePattern;
    }

    /**
     * Returns the notifier's result unchanged. A false result means the report service writes no
     * log entry, so that month is tried again on a later run.
     */
    protected boolean sendEmail(String emailAddress, String report, YearMonth previousYearMonth, String attachmentFileName) {
        String subject = buildEmailSubject(previousYearMonth);
        String message = buildEmailMessage(previousYearMonth);
        TextFileAttachment attachment = TextFileAttachment.newInstance(report, attachmentFileName, emailAttachmentDescription);

        boolean isSuccessful = emailNotifier.notify(emailAddress, subject, message, attachment);

        if (isSuccessful) {
            LOGGER.info("successfully sent admin report via email to {}", emailAddress);
        } else {
            LOGGER.error("failed to send admin report via email to {}", emailAddress);
        }

        return isSuccessful;
    }
    
    private String buildEmailSubject(YearMonth yearMonth) {
        return String.format(emailSubjectPattern, yearMonth.getYear(), yearMonth.getMonthValue());
    }

    private String buildEmailMessage(YearMonth yearMonth) {
        return String.format(emailMessagePattern, yearMonth.getYear(), yearMonth.getMonthValue());
    }
}
