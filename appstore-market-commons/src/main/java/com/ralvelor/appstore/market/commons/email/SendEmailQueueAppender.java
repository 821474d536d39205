/*
 * EmailNotifier that sends nothing itself. It validates the request, stamps it with the injected
 * clock's current time and stores it as a SendEmailQueueEntry through the repository.
 * SendEmailQueueProcessor later picks up and sends these entries, so a true result only means the
 * email was queued. Both overloads share the same validation and the private add step, and differ
 * only in the attachment fields copied into the entry.
 */
package com.ralvelor.appstore.market.commons.email;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.entity.SendEmailQueueEntry;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SendEmailQueueAppender implements EmailNotifier {

    private static final Logger LOGGER = LoggerFactory.getLogger(SendEmailQueueAppender.class);

    private final SendEmailQueueEntryRepository sendEmailQueueEntryRepository;
    private final Clock clock;

    @Inject
    public SendEmailQueueAppender(SendEmailQueueEntryRepository sendEmailQueueEntryRepository, Clock clock) {
        this.sendEmailQueueEntryRepository = sendEmailQueueEntryRepository;
        this.clock = clock;
    }

    @Override
    public boolean notify(String emailAddress, String subject, String message) {
        // A blank address, subject or message returns false and stores nothing; these are the same
        // three fields that EmailSender checks again when sending.
        if (StringUtils.isBlank(emailAddress) || StringUtils.isBlank(subject) || StringUtils.isBlank(message)) {
            return false;
        }

        long now = clock.getCurrentTimestamp();

        SendEmailQueueEntry sendEmailQueueEntry = SendEmailQueueEntry.builder()
                .emailAddress(emailAddress)
                .subject(subject)
                .message(message)
                .insertedOn(now)
                .build();

        addSendEmailQueueEntry(sendEmailQueueEntry);

        return true;
    }

    @Override
    public boolean notify(String emailAddress, String subject, String message,
                          TextFileAttachment textFileAttachment) {
        // Only the three text fields are checked; the attachment's content, file name and
        // description are copied as they are.
        if (StringUtils.isBlank(emailAddress) || StringUtils.isBlank(subject) || StringUtils.isBlank(message)) {
            return false;
        }

        long now = clock.getCurrentTimestamp();

        SendEmailQueueEntry sendEmailQueueEntry = SendEmailQueueEntry.builder()
                .emailAddress(emailAddress)
                .subject(subject)
                .message(message)
                .insertedOn(now)
                .textFileAttachmentContent(textFileAttachment.getContent())
                .textFileAttachmentFileName(textFileAttachment.getFileName())
                .textFileAttachmentDescription(textFileAttachment.getDescription())
                .build();

        addSendEmailQueueEntry(sendEmailQueueEntry);

        return true;
    }

    /**
     * If the repository add throws, the exception propagates and the caller never receives true.
     */
    private void addSendEmailQueueEntry(SendEmailQueueEntry sendEmailQueueEntry) {
        sendEmailQueueEntryRepository.add(sendEmailQueueEntry);
        LOGGER.info("added entry to SendEmailQueue: emailAddress={}, subject={}",
                sendEmailQueueEntry.getEmailAddress(), sendEmailQueueEntry.getSubject());
    }
}
