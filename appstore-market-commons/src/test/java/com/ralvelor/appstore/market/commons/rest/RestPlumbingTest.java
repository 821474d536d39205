/*
 * Builds a real Guice injector with the program's POST/PUT interceptor, path-checker,
 * system-property and JPA modules, plus bindings for the mail queue, the clock and proxied servlet
 * objects. A resource taken from that injector can then be called directly. The tests show three
 * behaviours: a valid PUT that queues a mail and has the queue sent afterwards, an invalid
 * argument turned into 422 with field names before the method runs, and a 403 when the session
 * user differs from the path's userId unless the method opts out.
 */
package com.ralvelor.appstore.market.commons.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.persist.PersistService;
import com.google.inject.persist.Transactional;
import com.google.inject.persist.UnitOfWork;
import com.google.inject.persist.jpa.JpaPersistModule;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ralvelor.appstore.TestDatabase;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.common.RealClock;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyModule;
import com.ralvelor.appstore.dao.SendEmailQueueEntryDao;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.email.SendEmailQueueAppender;
import com.ralvelor.appstore.market.commons.rest.aop.PostPutRestMethodInterceptorGuiceModule;
import com.ralvelor.appstore.market.commons.rest.aop.email.ProcessEmailQueue;
import com.ralvelor.appstore.market.commons.rest.aop.pathid.NoPathIdCheck;
import com.ralvelor.appstore.market.commons.rest.aop.pathid.PathCheckerGuiceModule;
import com.ralvelor.appstore.market.commons.rest.dto.CardIssuerDto;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorCodeEnum;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.ForbiddenException;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.validation.Valid;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A resource of the caller's kind, driven through the program's AOP modules: the request and its
 * path parameters are those a servlet container would hand in.
 */
public class RestPlumbingTest {

    /**
     * The {userId} segment is what the path checker compares with the session user.
     */
    @Path("/cardissuers/{userId}")
    public static class CardIssuerResource extends AbstractResource {

        @Inject
        private EmailNotifier emailNotifier;

        @PUT
        @Transactional
        @ProcessEmailQueue
        public void update(@Valid CardIssuerDto cardIssuerDto) {
            emailNotifier.notify(cardIssuerDto.getEmail(), "updated", "your data was updated");
        }

        @GET
        public String get() {
            return "checked";
        }

        @GET
        @Path("/public")
        @NoPathIdCheck
        public String getPublic() {
            return "unchecked";
        }
    }

    private GreenMail greenMail;
    private Injector injector;
    /**
     * Returned by every UriInfo proxy call, so the checker reads its path parameters from here.
     */
    private final MultivaluedMap<String, String> pathParameters = new MultivaluedMapImpl();
    /**
     * Returned by every HttpSession proxy call; a test changes it to simulate a different
     * logged-in user.
     */
    private Object sessionUserId = 7L;

    @Before
    public void setUp() {
        greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        greenMail.start();
        TestDatabase.reset();
        // Points the stored SMTP port setting at GreenMail, so mails sent through the system
        // properties reach the test server.
        TestDatabase.execute("UPDATE systemproperty SET value = ? WHERE key = 'SMTP_PORT'",
                String.valueOf(greenMail.getSmtp().getPort()));
        TestDatabase.bindJndi();
        // Each proxy answers every method with one fixed object: the session gives the user id,
        // the request gives the session, and UriInfo gives the path parameters.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, arguments) -> sessionUserId);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, arguments) -> session);
        UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { UriInfo.class },
                (proxy, method, arguments) -> pathParameters);
        pathParameters.putSingle("userId", "7");
        // Only instances created by this injector get the AOP interceptors, which is why the tests
        // obtain the resource with getInstance instead of new.
        injector = Guice.createInjector(new PostPutRestMethodInterceptorGuiceModule(), new PathCheckerGuiceModule(),
                new SystemPropertyModule(), new JpaPersistModule("appstore").properties(TestDatabase.jpaProperties()),
                new AbstractModule() {
                    @Override
                    protected void configure() {
                        bind(SendEmailQueueEntryRepository.class).to(SendEmailQueueEntryDao.class);
                        bind(EmailNotifier.class).to(SendEmailQueueAppender.class);
                        bind(Clock.class).to(RealClock.class);
                        bind(HttpServletRequest.class).toInstance(request);
                        bind(UriInfo.class).toInstance(uriInfo);
                    }
                });
        // The persistence service must be started and a unit of work begun before any DAO runs;
        // tearDown ends them in reverse order.
        injector.getInstance(PersistService.class).start();
        injector.getInstance(UnitOfWork.class).begin();
    }

    @After
    public void tearDown() {
        injector.getInstance(UnitOfWork.class).end();
        injector.getInstance(PersistService.class).stop();
        greenMail.stop();
    }

    private static CardIssuerDto cardIssuer(String email, String numberOfCards) throws Exception {
        // numberOfCards is sent as a string, so the DTO's own field handling decides whether the
        // text is accepted.
        return new ObjectMapper().readValue("{\"company\": \"Transit\", \"email\": \"" + email
                + "\", \"numberOfCards\": \"" + numberOfCards + "\"}", CardIssuerDto.class);
    }

    @Test
    public void theEmailQueueIsProcessedAfterAValidPut() throws Exception {
        // Valid email and numberOfCards, so validation passes, the method queues one mail, and the
        // queue is sent after the call.
        injector.getInstance(CardIssuerResource.class).update(cardIssuer("issuer@mail.test", "LESS_THAN_5000"));

        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals("issuer@mail.test", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
    }

    @Test
    public void anInvalidArgumentIsRefusedWithItsFieldsAndTheMethodDoesNotRun() throws Exception {
        try {
            // Both fields are invalid here; the method must not run, so nothing is queued or sent.
            injector.getInstance(CardIssuerResource.class).update(cardIssuer("not an address", "SOME"));
            fail();
        } catch (InvalidDataException e) {
            assertEquals(422, e.getResponse().getStatus());
            ErrorDetails errorDetails = (ErrorDetails) e.getResponse().getEntity();
            assertEquals(ErrorCodeEnum.INVALID_DATA, errorDetails.getErrorCode());
            // Compared as sets because the order in which violations are reported is not fixed.
            assertEquals(new HashSet<>(Arrays.asList("email", "numberOfCards")),
                    new HashSet<>(errorDetails.getInvalidFields()));
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void aSessionUserOtherThanThePathsIsRefusedUnlessTheMethodSkipsTheCheck() {
        CardIssuerResource resource = injector.getInstance(CardIssuerResource.class);
        assertEquals("checked", resource.get());

        // The session now holds 8 while the path still says 7, so the checked method is refused.
        sessionUserId = 8L;
        try {
            resource.get();
            fail();
        } catch (ForbiddenException e) {
            assertEquals(403, e.getResponse().getStatus());
            assertEquals(ErrorCodeEnum.USER_ID_MISMATCH, ((ErrorDetails) e.getResponse().getEntity()).getErrorCode());
        }
        // The same mismatched session is accepted by the method marked @NoPathIdCheck.
        assertEquals("unchecked", resource.getPublic());
    }
}
