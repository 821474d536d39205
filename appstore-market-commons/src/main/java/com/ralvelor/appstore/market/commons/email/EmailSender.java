/*
 * Sends emails over SMTP at once through Apache Commons Email, using connection and sender
 * settings injected from system properties. Each send builds a fresh email whose MimeMessage comes
 * from MimeMessageWithSecureMessageId. It fills in host, port, TLS, recipient, sender, charset,
 * subject and body, adds authentication when a password is set, and transmits the message. Both
 * public send overloads first check the activation flag, which the constructor computes once. The
 * attachment overload then attaches the file. Both end in the private sendEmail, which validates
 * the inputs and turns an EmailException into a false result.
 */
package com.ralvelor.appstore.market.commons.email;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.commons.guice.sysprop.SysProp;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyKeyEnum;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.activation.DataSource;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class EmailSender {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailSender.class);

    /**
     * Content type for attachments; its charset parameter also makes ByteArrayDataSource encode
     * the string content as UTF-8.
     */
    private static final String MIME_TYPE_TEXT_FILE_ATTACHMENT = "text/plain; charset=utf-8";

    private final String smtpHost;
    private final int smtpPort;
    private final String smtpUsername;
    private final String smtpPassword;
    private final boolean smtpUseTLS;
    private final String fromEmailAddress;
    private final String fromEmailName;
    /**
     * Fixed at construction, so a deactivated sender stays deactivated for its whole lifetime and
     * every send on it returns false.
     */
    private final boolean isActivated;

    @Inject
    public EmailSender(@SysProp(SystemPropertyKeyEnum.SMTP_HOST) String smtpHost,
                       @SysProp(SystemPropertyKeyEnum.SMTP_PORT) int smtpPort,
                       @SysProp(SystemPropertyKeyEnum.SMTP_USERNAME) String smtpUsername,
                       @SysProp(SystemPropertyKeyEnum.SMTP_PASSWORD) String smtpPassword,
                       @SysProp(SystemPropertyKeyEnum.SMTP_USE_TLS) boolean smtpUseTLS,
                       @SysProp(SystemPropertyKeyEnum.FROM_EMAIL_ADDRESS) String fromEmailAddress,
                       @SysProp(SystemPropertyKeyEnum.FROM_EMAIL_NAME) String fromEmailName) {
        this.smtpHost = smtpHost;
        this.smtpPort = smtpPort;
        this.smtpUsername = smtpUsername;
        this.smtpPassword = smtpPassword;
        this.smtpUseTLS = smtpUseTLS;
        this.fromEmailAddress = fromEmailAddress;
        this.fromEmailName = fromEmailName;
        // Only host, sender address and sender name count; port, username, password and TLS play
        // no part. For example, a host of "smtp" with a blank sender name leaves the sender
        // deactivated.
        this.isActivated = StringUtils.isNoneBlank(smtpHost, fromEmailAddress, fromEmailName);

        // Both log lines include the username but not the password.
        if (this.isActivated) {
            LOGGER.info("{} is active, parameters: host={}, port={}, username={}, useTLS={}, fromEmailAddress={}," +
                            " fromEmailName={}",
                    EmailSender.class.getSimpleName(),
                    smtpHost,
                    smtpPort,
                    smtpUsername,
                    smtpUseTLS,
                    fromEmailAddress,
                    fromEmailName);
        } else {
            LOGGER.warn("{} is deactivated! Some parameters are missing: host={}, port={}, username={}, useTLS={}," +
                            " fromEmailAddress={}, fromEmailName={}",
                    EmailSender.class.getSimpleName(),
                    smtpHost,
                    smtpPort,
                    smtpUsername,
                    smtpUseTLS,
                    fromEmailAddress,
                    fromEmailName);
        }
    }

    /**
     * Returns false without contacting the server when the sender is deactivated, when any
     * argument is blank, or when Commons Email throws. Returns true once send() has returned.
     */
    public boolean send(String emailAddress, String subject, String message) {
        if (isNotActivated()) {
            return false;
        }

        Email email = new SimpleEmailWithSecureMessageId();
        return sendEmail(email, emailAddress, subject, message);
    }

    /**
     * The attachment is built and attached before sendEmail validates address, subject and
     * message, so blank arguments still give false, but only after that work. An IOException or
     * EmailException while attaching is logged and gives false.
     */
    public boolean send(String emailAddress, String subject, String message,
                        TextFileAttachment textFileAttachment) {
        if (isNotActivated()) {
            return false;
        }

        MultiPartEmailWithSecureMessageId email = new MultiPartEmailWithSecureMessageId();

        try {
            DataSource dataSource = new ByteArrayDataSource(textFileAttachment.getContent(),
                    MIME_TYPE_TEXT_FILE_ATTACHMENT);

            email.attach(dataSource, textFileAttachment.getFileName(), textFileAttachment.getDescription(),
                    EmailAttachment.ATTACHMENT);
        } catch (IOException e) {
            LOGGER.error("failed to convert attachment to data source", e);
            return false;
        } catch (EmailException e) {
            LOGGER.error("failed to attach text file content to email", e);
            return false;
        }

        return sendEmail(email, emailAddress, subject, message);
    }

    /**
     * The checks run in the order address, subject, message, and the first blank one is logged and
     * ends the call with false. For example, a blank subject and a blank message log only the
     * subject.
     */
    private boolean sendEmail(Email email, String emailAddress, String subject, String message) {
        if (StringUtils.isBlank(emailAddress)) {
            LOGGER.error("failed to send email, emailAddress is blank");
            return false;
        }
        if (StringUtils.isBlank(subject)) {
            LOGGER.error("failed to send email, subject is blank");
            return false;
        }
        if (StringUtils.isBlank(message)) {
            LOGGER.error("failed to send email, message is blank");
            return false;
        }

        boolean isSuccessful;

        try {
            setFields(email, emailAddress, subject, message);
            sendEmail(email);
            isSuccessful = true;
        } catch (EmailException e) {
            LOGGER.error("failed to send email, emailAddress={}, subject={}", emailAddress, subject, e);
            isSuccessful = false;
        }

        return isSuccessful;
    }

    /**
     * Authentication is set only when the password is non-blank, and it then uses whatever
     * username was configured, even a blank one. Commons Email's send() builds and transmits the
     * message and returns its Message-ID, which is logged.
     */
    private void sendEmail(Email email) throws EmailException {
        if (StringUtils.isNotBlank(smtpPassword)) {
            LOGGER.debug("Authenticate with username {}", smtpUsername);
            email.setAuthentication(smtpUsername, smtpPassword);
        }

        String messageId = email.send();
        LOGGER.info("Successfully sent email, emailAddress={}, messageId={}", email.getToAddresses(), messageId);
    }

    /**
     * Logs a warning on every skipped send, so missing configuration shows up at each attempt and
     * not only at startup.
     */
    private boolean isNotActivated() {
        if (!isActivated) {
            LOGGER.warn("Email sending is skipped because {} is deactivated!", EmailSender.class.getSimpleName());
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same port serves both plain and SSL connections, and STARTTLS follows the configured
     * flag. Charset.forName("UTF-8").name() yields "UTF-8", which Commons Email applies to the
     * subject and body.
     */
    private void setFields(Email email, String emailAddress, String subject, String message) throws EmailException {
        email.setHostName(smtpHost);
        email.setSmtpPort(smtpPort);
        email.setSslSmtpPort(String.valueOf(smtpPort));
        email.setStartTLSEnabled(smtpUseTLS);

        email.addTo(emailAddress);

        email.setFrom(fromEmailAddress, fromEmailName);

        email.setCharset(Charset.forName("UTF-8").name());

        email.setSubject(subject);

        email.setMsg(message);
    }
}
