/*
 * Shares one lazily started AppstoreServer among all tests, on a port Jetty picks, next to a
 * GreenMail SMTP server; both are stopped after the class. Before the server starts, two
 * systemproperty rows are updated and a test key store is selected. Tests reach the server over
 * HTTP with the JDK client and over the websocket with PhoneAppClient and a SimulatedDesFireCard
 * holding the same keys. They also trigger the two Quartz jobs by hand through the default
 * scheduler. Data comes from the support class's helpers and from direct SQL through TestDatabase.
 */
package com.ralvelor.appstore.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.AbstractModule;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.rest.AbstractResource;
import com.ralvelor.appstore.market.commons.rest.MarketConstants;
import com.ralvelor.appstore.market.commons.rest.dto.ApplicationDto;
import com.ralvelor.appstore.market.model.MarketModelTestSupport;
import com.ralvelor.appstore.market.model.dto.ChosenApprovalOptionDto;
import com.ralvelor.appstore.market.model.service.ApplicationService;
import com.ralvelor.appstore.store.model.TestKeyStore;
import com.ralvelor.appstore.stubs.PhoneAppClient;
import com.ralvelor.appstore.stubs.SimulatedDesFireCard;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Arrays;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManager;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

import org.junit.AfterClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The started server: monitoring over HTTP, the store over its websocket through the phone app
 * stand-in, and runs of the email and report jobs. The store's deployment name and the SMTP port
 * reach the server from the systemproperty table. A REST resource of the callers' kind joins the
 * server's modules.
 */
public class AppstoreServerTest extends MarketModelTestSupport {

    /**
     * Bound through the extra module in server(); postApplication posts to its path with user id
     * 7, so the failures the tests see come from reading the JSON body.
     */
    @Path("/appproviders/{" + MarketConstants.PATH_PARAM_USER_ID + "}/applications")
    public static class ApplicationResource extends AbstractResource {

        @POST
        @Consumes(MediaType.APPLICATION_JSON)
        public void create(@Valid ApplicationDto applicationDto) {
            // the body is what is tried
        }
    }

    private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();

    private static AppstoreServer server;
    private static GreenMail greenMail;
    private static KeyStore keyStore;

    /**
     * The first caller starts GreenMail, writes its port and the deployment name into
     * systemproperty, selects the key store and then starts the server on port 0; later calls
     * return the same instance.
     */
    private static AppstoreServer server() throws Exception {
        if (server == null) {
            greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
            greenMail.start();
            TestDatabase.execute("UPDATE systemproperty SET value = ? WHERE key = 'SMTP_PORT'",
                    String.valueOf(greenMail.getSmtp().getPort()));
            TestDatabase.execute("UPDATE systemproperty SET value = 'teststore' WHERE key = 'STORE_DEPLOYMENT_NAME'");
            // Kept so that the simulated card can be given the same keys.
            keyStore = TestKeyStore.createAndSelect();
            server = new AppstoreServer(0, TestDatabase.dataSource(), new AbstractModule() {
                @Override
                protected void configure() {
                    bind(ApplicationResource.class);
                }
            });
            server.start();
        }
        return server;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Nothing needs stopping if no test started the server.
        if (server != null) {
            server.stop();
            greenMail.stop();
        }
    }

    /**
     * Goes through server(), so any test using get starts the server first.
     */
    private static HttpResponse<String> get(String path) throws Exception {
        return HTTP_CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + server().getPort() + path))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void monitoringAnswersOverHttp() throws Exception {
        // Both checks answer 204, with no body.
        assertEquals(204, get("/rest/monitoring/ready").statusCode());
        assertEquals(204, get("/rest/monitoring/running").statusCode());
        assertEquals("1.0.0-SNAPSHOT", get("/rest/monitoring/version").body());
        assertEquals("local", get("/rest/monitoring/buildnumber").body());
        assertTrue(get("/rest/monitoring/jvm").body().startsWith("heap "));
        String summary = get("/rest/monitoring").body();
        assertTrue(summary, summary.startsWith("ready: YES\n") && summary.contains("version: 1.0.0-SNAPSHOT\n"));
    }

    private static HttpResponse<String> postApplication(String body) throws Exception {
        return HTTP_CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + server().getPort()
                + "/rest/appproviders/7/applications")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void malformedJsonIsAnsweredWith400AndABadAidWith422Details() throws Exception {
        // Truncated JSON is answered by Jackson's JsonParseExceptionMapper, which
        // ServerGuiceModule names to Jersey, with a plain-text 400.
        HttpResponse<String> response = postApplication("{\"appName\": \"Bus\",");
        assertEquals(response.body(), 400, response.statusCode());
        assertEquals("text/plain", response.headers().firstValue("Content-Type").orElse(""));

        // The JSON is well formed but the AID cannot be read, so the answer is a 422 whose JSON
        // body lists preferredAid under invalidFields, as set up in ServerGuiceModule.
        response = postApplication("{\"preferredAid\": \"XYZ123\"}");
        assertEquals(response.body(), 422, response.statusCode());
        assertEquals("application/json", response.headers().firstValue("Content-Type").orElse(""));
        assertTrue(response.body(), response.body().contains("\"invalidFields\":[\"preferredAid\"]"));
    }

    @Test
    public void thePhoneAppGetsTheCardStateAndInstallsOverTheWebsocket() throws Exception {
        // Started before any data is made, so the key store is selected and the server is running
        // before the card issuer exists.
        server();
        // An issuer with an EV2 card of 4096, and a provider whose application asks for the given
        // preferred AID with a quota of 256.
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV2", 4096);
        long applicationId = publishedProvider("ticket", 0x303030, 256).getApplication().getId();
        // The approval grants a new dedicated slot of 512, which is the quota later found on the
        // card for that AID, not the 256 the provider asked for.
        run(() -> get(ApplicationService.class).markApplicationAsApproved(cardIssuer.getId(), applicationId,
                json("{\"dedicatedSlot\": {\"quotaLimit\": 512, \"type\": \"NEW\"}}", ChosenApprovalOptionDto.class)));
        // EV2 and 4096 match the issuer's card set up above.
        SimulatedDesFireCard card = SimulatedDesFireCard.withKeysOf(keyStore, TestKeyStore.PASSWORD,
                SimulatedDesFireCard.EV2_MAJOR_VERSION, 4096);
        // teststore is the deployment name written to systemproperty in server(), and it forms the
        // first segment of the websocket path.
        String storeUri = "ws://localhost:" + server().getPort() + "/teststore/cardissuers/";

        // The NDEF URL token becomes the card issuer path parameter that the endpoint reads.
        try (PhoneAppClient phoneApp = new PhoneAppClient(URI.create(storeUri + cardIssuer.getNdefUrlToken()), card)) {
            CardStateResponseDto cardState = phoneApp.requestCardState().getCardStateResponse();
            assertEquals("ticket app", cardState.getAvailableApplications().get(0).getAppName());
            RemoteMessageDto installed = phoneApp.requestInstallation(cardState.getAvailableApplications().get(0).getId());
            assertTrue(installed.getStatusCode().isSuccess());
            assertEquals("ticket app", installed.getInstallApplicationResponse().getInstalledApplications().get(0)
                    .getAppName());
            // The card now holds the application under its preferred AID, with the approved quota
            // of 512.
            assertEquals(Integer.valueOf(512), card.getApplications().get(0x303030));
        }
        // The same card connects with a token that matches no issuer, and it still gets a card
        // state response, carrying UNKNOWN_ERROR.
        try (PhoneAppClient phoneApp = new PhoneAppClient(URI.create(storeUri + "unknown"), card)) {
            RemoteMessageDto unknown = phoneApp.requestCardState();
            assertEquals(RemoteMessageDto.TypeEnum.CARD_STATE_RESPONSE, unknown.getType());
            assertEquals(StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR, unknown.getStatusCode().getErrorCode());
        }
    }

    @Test
    public void theReportJobQueuesReportsAndTheEmailJobSendsTheQueue() throws Exception {
        server();
        // Mailboxes are cleared because GreenMail is shared with the other tests.
        greenMail.purgeEmailFromAllMailboxes();
        // The report subject checked below ends with last month, so the registration and the
        // installation are dated on that month's 2nd and 3rd days.
        YearMonth lastMonth = YearMonth.now().minusMonths(1);
        CardIssuer cardIssuer = readyCardIssuer("Transit", "EV1", 4096);
        long applicationId = publishedProvider("ticket", 0x303030, 256).getApplication().getId();
        // Stored as epoch seconds at the start of the day in the system zone.
        TestDatabase.execute("UPDATE CardIssuer SET registrationConfirmedOn = ? WHERE id = ?",
                lastMonth.atDay(2).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(), cardIssuer.getId());
        TestDatabase.execute("INSERT INTO ApplicationInstallation (id, application_id, cardIssuer_id, installedOn) "
                + "VALUES (1, ?, ?, ?)", applicationId, cardIssuer.getId(),
                lastMonth.atDay(3).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
        // One ordinary mail is queued; it is the only one addressed to the mail.test domain.
        run(() -> get(EmailNotifier.class).notify("someone@mail.test", "hello", "a queued mail"));

        StdSchedulerFactory.getDefaultScheduler().triggerJob(AppstoreServer.REPORT_JOB);
        // Polls up to 100 times with 100 ms sleeps, about 10 s, until a ReportLog row exists, so
        // the email job below runs only after the reports were queued.
        for (int wait = 0; wait < 100 && reportLogs() == 0; wait++) {
            Thread.sleep(100);
        }
        StdSchedulerFactory.getDefaultScheduler().triggerJob(AppstoreServer.EMAIL_SENDER_JOB);

        // Waits up to 30 s for four mails: the one to mail.test and three more, among which
        // exactly one to issuer.test ends with the report month.
        assertTrue(greenMail.waitForIncomingEmail(30_000, 4));
        assertEquals(1, reportLogs());
        assertEquals(4, greenMail.getReceivedMessages().length);
        assertEquals(1, greenMail.getReceivedMessagesForDomain("mail.test").length);
        // %02d pads the month to two digits, so July gives 07.
        String reportMonth = String.format("%4d-%02d", lastMonth.getYear(), lastMonth.getMonthValue());
        assertEquals(1, Arrays.stream(greenMail.getReceivedMessagesForDomain("issuer.test"))
                .filter(message -> subject(message).endsWith(reportMonth)).count());
    }

    /**
     * MessagingException is checked, so it is rethrown unchecked for use inside the stream filter.
     */
    private static String subject(MimeMessage message) {
        try {
            return message.getSubject();
        } catch (MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The count of ReportLog rows shows whether the report job has run.
     */
    private static long reportLogs() {
        return call(() -> get(EntityManager.class).createQuery("SELECT COUNT(r) FROM ReportLog r", Long.class)
                .getSingleResult());
    }
}
