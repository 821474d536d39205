/*
 * JPA entity for one queued outgoing mail. Code builds it through Builder, which hands every field
 * to the private constructor, while hibernate uses the no-argument constructor and package-private
 * setters. The builder never sets the id; the SEQUENCE_STORE table generator assigns it on
 * persist. The attachment is optional, and hasTextFileAttachment judges its presence by the
 * content alone. Equality rests on address, subject and queue time, not on the id.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

/**
 * A mail waiting to be sent, with an optional text file attachment.
 */
@javax.persistence.Entity
public class SendEmailQueueEntry implements Entity {

    private Long id;

    private String emailAddress;

    private String subject;

    private String message;

    private long insertedOn;

    private String textFileAttachmentContent;

    private String textFileAttachmentFileName;

    private String textFileAttachmentDescription;

    SendEmailQueueEntry() {
        // for hibernate
    }

    /**
     * Copies every builder field; a field the builder never set stays null, or 0 for insertedOn.
     */
    private SendEmailQueueEntry(Builder builder) {
        emailAddress = builder.emailAddress;
        subject = builder.subject;
        message = builder.message;
        insertedOn = builder.insertedOn;
        textFileAttachmentContent = builder.textFileAttachmentContent;
        textFileAttachmentFileName = builder.textFileAttachmentFileName;
        textFileAttachmentDescription = builder.textFileAttachmentDescription;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Table-based generation with allocationSize 50 lets hibernate reserve a block of 50 ids per
     * visit to the generator table, so ids within one run may skip numbers.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Mapped to a text column so the body is not limited by a varchar length.
     */
    @Column(columnDefinition = "text")
    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    /**
     * Epoch seconds at which the mail was queued.
     */
    public long getInsertedOn() {
        return insertedOn;
    }

    void setInsertedOn(long insertedOn) {
        this.insertedOn = insertedOn;
    }

    /**
     * Also a text column; a null value here marks a mail without an attachment.
     */
    @Column(columnDefinition = "text")
    public String getTextFileAttachmentContent() {
        return textFileAttachmentContent;
    }

    void setTextFileAttachmentContent(String textFileAttachmentContent) {
        this.textFileAttachmentContent = textFileAttachmentContent;
    }

    public String getTextFileAttachmentFileName() {
        return textFileAttachmentFileName;
    }

    void setTextFileAttachmentFileName(String textFileAttachmentFileName) {
        this.textFileAttachmentFileName = textFileAttachmentFileName;
    }

    public String getTextFileAttachmentDescription() {
        return textFileAttachmentDescription;
    }

    void setTextFileAttachmentDescription(String textFileAttachmentDescription) {
        this.textFileAttachmentDescription = textFileAttachmentDescription;
    }

    /**
     * Only the content counts: an entry with a file name but null content has no attachment, while
     * empty content still counts as one.
     */
    public boolean hasTextFileAttachment() {
        return textFileAttachmentContent != null;
    }

    /**
     * Two entries are equal when address, subject and insertedOn match. Two mails with the same
     * subject to the same address, queued in the same second, are therefore equal even with
     * different bodies.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SendEmailQueueEntry that = (SendEmailQueueEntry) o;
        return getInsertedOn() == that.getInsertedOn() &&
                Objects.equals(getEmailAddress(), that.getEmailAddress()) &&
                Objects.equals(getSubject(), that.getSubject());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getEmailAddress(), getSubject(), getInsertedOn());
    }

    @Override
    public String toString() {
        return "SendEmailQueueEntry{id=" + id + ", emailAddress=" + emailAddress + ", subject=" + subject
                + ", insertedOn=" + insertedOn + ", textFileAttachmentFileName=" + textFileAttachmentFileName + '}';
    }

    /**
     * Mutable builder whose setters return this for chaining. Each call to build makes a new entry
     * from the values set so far.
     */
    public static final class Builder {
        private String emailAddress;
        private String subject;
        private String message;
        private long insertedOn;
        private String textFileAttachmentContent;
        private String textFileAttachmentFileName;
        private String textFileAttachmentDescription;

        private Builder() {
        }

        public Builder emailAddress(String val) {
            emailAddress = val;
            return this;
        }

        public Builder subject(String val) {
            subject = val;
            return this;
        }

        public Builder message(String val) {
            message = val;
            return this;
        }

        public Builder insertedOn(long val) {
            insertedOn = val;
            return this;
        }

        public Builder textFileAttachmentContent(String val) {
            textFileAttachmentContent = val;
            return this;
        }

        public Builder textFileAttachmentFileName(String val) {
            textFileAttachmentFileName = val;
            return this;
        }

        public Builder textFileAttachmentDescription(String val) {
            textFileAttachmentDescription = val;
            return this;
        }

        public SendEmailQueueEntry build() {
            return new SendEmailQueueEntry(this);
        }
    }
}
