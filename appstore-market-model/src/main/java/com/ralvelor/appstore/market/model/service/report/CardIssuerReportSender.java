/*
 * Sends one card issuer's monthly report by email. It builds a CSV attachment name from the
 * issuer's company and the report month, then passes the issuer's email address, the report text,
 * the month and that name to the inherited sendEmail, using the subject and message patterns given
 * to the superclass constructor.
 */
package com.ralvelor.appstore.market.model.service.report;

import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;

import java.time.YearMonth;

public class CardIssuerReportSender extends AbstractReportSender<CardIssuer> {

	public static final String EMAIL_SUBJECT_PATTERN = "NXP MIFARE.net AppStore, Monthly Report for %4d-%02d";
	/**
	 * The %02d pads the month to two digits, so month 7 becomes 07. The company value is inserted
	 * as it is.
	 */
	public static final String EMAIL_ATTACHMENT_FILE_NAME_PATTERN = "%s-Report-%d-%02d.csv";
	public static final String EMAIL_MESSAGE_PATTERN = "Monthly Report for %d-%02d, see attachment.";
	public static final String EMAIL_ATTACHMENT_DESCRIPTION = "Monthly Report";

	public CardIssuerReportSender(EmailNotifier emailNotifier) {
		super(emailNotifier, EMAIL_ATTACHMENT_DESCRIPTION, EMAIL_SUBJECT_PATTERN, EMAIL_MESSAGE_PATTERN);
	}

	@Override
	public boolean send(CardIssuer cardIssuer, String report, YearMonth yearMonthOfReport, long now) {
		String attachmentFileName = String.format(EMAIL_ATTACHMENT_FILE_NAME_PATTERN, cardIssuer.getCompany(),
				yearMonthOfReport.getYear(), yearMonthOfReport.getMonthValue());
		return sendEmail(cardIssuer.getEmail(), report, yearMonthOfReport, attachmentFileName);
	}

}
