/*
 * MimeMessage whose Message-ID header is generated here instead of by JavaMail. Both
 * SimpleEmailWithSecureMessageId and MultiPartEmailWithSecureMessageId create it.
 */
package com.ralvelor.appstore.market.commons.email;

import com.ralvelor.appstore.common.util.Utils;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class MimeMessageWithSecureMessageId extends MimeMessage {

    public MimeMessageWithSecureMessageId(Session session) {
        super(session);
    }

    @Override
    protected void updateMessageID() throws MessagingException {
        setHeader("Message-ID", "<" + generateMessageId() + ">");
    }

    /**
     * The ID is the identity hash code of a freshly created StringBuilder, then a dot, then the
     * value of Utils.now(). updateMessageID wraps it in angle brackets.
     */
    private String generateMessageId() {
        StringBuilder s = new StringBuilder();
        s.append(s.hashCode()).append('.').append(Utils.now());
        return s.toString();
    }
}
