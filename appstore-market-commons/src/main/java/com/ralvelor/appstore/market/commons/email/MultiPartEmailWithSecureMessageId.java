/*
 * Multipart Commons Email message that plugs in MimeMessageWithSecureMessageId, so emails with
 * attachments get its Message-ID.
 */
package com.ralvelor.appstore.market.commons.email;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.MultiPartEmail;

public class MultiPartEmailWithSecureMessageId extends MultiPartEmail {

    @Override
    protected MimeMessage createMimeMessage(Session session) {
        return new MimeMessageWithSecureMessageId(session);
    }
}
