/*
 * An immutable holder for a mail attachment's text content, file name and description. The
 * constructor is private, so instances come only from newInstance, and all three fields are final
 * and set once, so an instance can be shared between threads or reused across mails without
 * copying.
 */
package com.ralvelor.appstore.market.commons.email;

/**
 * A text file attached to a mail: its content, file name and description.
 */
public class TextFileAttachment {

    private final String content;
    private final String fileName;
    private final String description;

    private TextFileAttachment(String content, String fileName, String description) {
        this.content = content;
        this.fileName = fileName;
        this.description = description;
    }

    public static TextFileAttachment newInstance(String content, String fileName, String description) {
        return new TextFileAttachment(content, fileName, description);
    }

    public String getContent() {
        return content;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescription() {
        return description;
    }
}
