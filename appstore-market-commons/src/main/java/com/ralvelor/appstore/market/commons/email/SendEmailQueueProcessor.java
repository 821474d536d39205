/*
 * Drains the stored email queue oldest entry first, sending each through EmailSender and deleting
 * it only after a successful send. Each entry gets its own transaction on the passed-in
 * EntityTransaction, which the caller must hand over inactive. The loop stops at the first empty
 * read or failed send, which leaves the failed entry at the head to be retried on a later run. An
 * exception rolls back the open transaction and is logged, not thrown.
 */
package com.ralvelor.appstore.market.commons.email;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.entity.SendEmailQueueEntry;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;

import java.util.Optional;

import javax.persistence.EntityTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SendEmailQueueProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendEmailQueueProcessor.class);

    private final SendEmailQueueEntryRepository sendEmailQueueEntryRepository;
    private final EmailSender emailSender;

    @Inject
    public SendEmailQueueProcessor(SendEmailQueueEntryRepository sendEmailQueueEntryRepository,
                                   EmailSender emailSender) {
        this.sendEmailQueueEntryRepository = sendEmailQueueEntryRepository;
        this.emailSender = emailSender;
    }

    /**
     * Example: with three queued entries that all send, four transactions commit, and the last
     * finds the queue empty. If the second send fails, two transactions commit, the second without
     * a removal, and the third entry waits for the next run.
     */
    public void process(EntityTransaction transaction) {
        // Checked only when assertions are enabled; an already active transaction would make the
        // first begin() fail.
        assert !transaction.isActive();

        LOGGER.info("run {}", SendEmailQueueProcessor.class.getSimpleName());

        try {
            Optional<SendEmailQueueEntry> optionalEntry;
            boolean wasEmailSent;

            do {
                transaction.begin();

                optionalEntry = sendEmailQueueEntryRepository.getOldestEntry();
                wasEmailSent = false;

                LOGGER.debug("oldest entry is {}", optionalEntry);

                if (optionalEntry.isPresent()) {
                    SendEmailQueueEntry entry = optionalEntry.get();

                    LOGGER.debug("try to send {}", entry);
                    wasEmailSent = sendEmail(entry);
                    LOGGER.debug("sendMail result: wasEmailSent={}", wasEmailSent);

                    if (wasEmailSent) {
                        sendEmailQueueEntryRepository.remove(entry);
                    }
                }

                transaction.commit();
            } while (optionalEntry.isPresent() && wasEmailSent);

            LOGGER.info("successfully run {}", SendEmailQueueProcessor.class.getSimpleName());
        } catch (Exception e) {
            if (transaction.isActive()) {
                transaction.rollback();
            }

            LOGGER.error("Failed to run {}. " +
                            "Perhaps the table {} was accessed concurrently. " +
                            "The email will (hopefully) be sent next time when this job is executed",
                    SendEmailQueueProcessor.class.getSimpleName(),
                    SendEmailQueueEntry.class.getSimpleName(),
                    e);
        }
    }

    /**
     * Picks the send overload by whether the entry carries an attachment, rebuilding a
     * TextFileAttachment from its three stored fields.
     */
    private boolean sendEmail(SendEmailQueueEntry entry) {
        String emailAddress = entry.getEmailAddress();
        String subject = entry.getSubject();
        String message = entry.getMessage();

        boolean success;

        if (entry.hasTextFileAttachment()) {
            String content = entry.getTextFileAttachmentContent();
            String fileName = entry.getTextFileAttachmentFileName();
            String description = entry.getTextFileAttachmentDescription();
            TextFileAttachment textFileAttachment = TextFileAttachment.newInstance(content, fileName, description);

            success = emailSender.send(emailAddress, subject, message, textFileAttachment);
        } else {
            success = emailSender.send(emailAddress, subject, message);
        }

        return success;
    }
}
