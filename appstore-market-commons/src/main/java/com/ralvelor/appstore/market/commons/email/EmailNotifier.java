/*
 * Interface for requesting an email, plain or with one text attachment, that reports the outcome
 * as a boolean.
 */
package com.ralvelor.appstore.market.commons.email;

public interface EmailNotifier {

    boolean notify(String emailAddress, String subject, String message);

    boolean notify(String emailAddress, String subject, String message, TextFileAttachment textFileAttachment);
}
