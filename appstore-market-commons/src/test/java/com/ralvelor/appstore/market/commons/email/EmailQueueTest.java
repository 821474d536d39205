/*
 * Drives the mail queue end to end against an in-process GreenMail SMTP server on a free port and
 * a freshly reset database. SendEmailQueueAppender stores notifications through the DAO, and the
 * job from EmailSenderJobProvider, with its own entity manager, sends them and removes the ones it
 * delivered. A second test calls EmailSender directly.
 */
package com.ralvelor.appstore.market.commons.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.dao.SendEmailQueueEntryDao;

import java.util.Arrays;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailQueueTest {

    private GreenMail greenMail;
    private EntityManagerFactory entityManagerFactory;

    @Before
    public void setUp() {
        // A dynamic port avoids clashes with other servers or parallel test runs.
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        TestDatabase.reset();
        entityManagerFactory = Persistence.createEntityManagerFactory("appstore", TestDatabase.jpaProperties());
    }

    @After
    public void tearDown() {
        entityManagerFactory.close();
        greenMail.stop();
    }

    private EmailSender emailSender(String host, String fromEmailAddress) {
        // Besides host and sender address, it passes empty credentials, false for the following
        // flag and "Store" as a sender name, all pointed at the GreenMail port.
        return new EmailSender(host, greenMail.getSmtp().getPort(), "", "", false, fromEmailAddress, "Store");
    }

    @Test
    public void theJobSendsQueuedMailsOldestFirstAndStopsAtAFailedOneThatStaysQueued() throws Exception {
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        // A one-element array lets the lambda change the clock. It counts down, so each later
        // notification gets a smaller insertion time and, in the oldest-first order, is sent
        // earlier.
        long[] now = { 1000 };
        SendEmailQueueAppender appender = new SendEmailQueueAppender(
                new SendEmailQueueEntryDao(DomainQueryFactory.newInstance(() -> entityManager)), () -> now[0]--);
        entityManager.getTransaction().begin();
        // The appender accepts an invalid address because it only queues the mail; the failure
        // shows only when the job sends it.
        assertTrue(appender.notify("not an address", "failing", "never sent"));
        assertTrue(appender.notify("second@mail.test", "report", "see attachment",
                TextFileAttachment.newInstance("a,b\n1,2\n", "report.csv", "Monthly Report")));
        assertTrue(appender.notify("first@mail.test", "welcome", "hello"));
        // A blank subject is refused at queuing time and returns false.
        assertFalse(appender.notify("third@mail.test", " ", "no subject"));
        // The commit is needed because the job reads the queue through a different entity manager.
        entityManager.getTransaction().commit();
        entityManager.close();

        // The job is run once with a null execution context.
        new EmailSenderJobProvider(() -> entityManagerFactory, emailSender("localhost", "store@mail.test")).get()
                .execute(null);

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(2, received.length);
        // Sending follows insertion time, oldest first: "welcome" went in last with the smallest
        // time, then "report", and the invalid address was left for last.
        assertEquals("welcome", received[0].getSubject());
        assertEquals("hello", GreenMailUtil.getBody(received[0]).trim());
        // The Message-ID has the form of an optionally negative number, a dot and digits, in angle
        // brackets.
        assertTrue(received[0].getMessageID().matches("<-?\\d+\\.\\d+>"));
        assertEquals("report", received[1].getSubject());
        // The attachment is the second body part; the first holds the message text.
        BodyPart attachment = ((MimeMultipart) received[1].getContent()).getBodyPart(1);
        assertEquals("report.csv", attachment.getFileName());
        // Line endings are normalised because MIME transport turns newlines into CRLF.
        assertEquals("a,b\n1,2\n", ((String) attachment.getContent()).replace("\r\n", "\n"));
        EntityManager check = entityManagerFactory.createEntityManager();
        // Only the mail that failed is still queued; the two sent entries were deleted.
        assertEquals(Arrays.asList("failing"), check.createQuery("SELECT e.subject FROM SendEmailQueueEntry e",
                String.class).getResultList());
        check.close();
    }

    @Test
    public void theSenderRefusesBlankFieldsAndStaysOffWithoutHostOrSender() {
        EmailSender emailSender = emailSender("localhost", "store@mail.test");

        // A blank recipient, an empty subject and a null text are each refused without contacting
        // the server.
        assertFalse(emailSender.send(" ", "subject", "text"));
        assertFalse(emailSender.send("someone@mail.test", "", "text"));
        assertFalse(emailSender.send("someone@mail.test", "subject", null));
        // A sender with an empty host or an empty sender address refuses to send, as the zero
        // count on the next lines confirms.
        assertFalse(emailSender("", "store@mail.test").send("someone@mail.test", "subject", "text"));
        assertFalse(emailSender("localhost", "").send("someone@mail.test", "subject", "text"));
        assertEquals(0, greenMail.getReceivedMessages().length);
        // The same sender still works afterwards, so the refusals left no state behind.
        assertTrue(emailSender.send("someone@mail.test", "subject", "text"));
    }
}
