/*
 * Plain-text Commons Email message that plugs in MimeMessageWithSecureMessageId, so its Message-ID
 * is generated by that class.
 */
package com.ralvelor.appstore.market.commons.email;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.apache.commons.mail.SimpleEmail;

class SimpleEmailWithSecureMessageId extends SimpleEmail {

    @Override
    protected MimeMessage createMimeMessage(Session session) {
        return new MimeMessageWithSecureMessageId(session);
    }
}
