/*
 * Builds a Jetty server whose single servlet context holds two listeners, a GuiceFilter, a
 * DefaultServlet and the store's websocket endpoint. When Jetty starts the context, the first
 * listener binds the given DataSource into JNDI. The second listener then builds the injector
 * through createInjector, initializes the CardFactory and hands the injector to the Guice servlet
 * layer. start() starts Jetty before Quartz, because the injector field is set only during that
 * context start and the job factory needs it. The static helpers bindDataSource, createInjector
 * and dataSourceFromSettings are also reused by MarketModelExample to run the same wiring without
 * Jetty.
 */
package com.ralvelor.appstore.server;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.name.Names;
import com.google.inject.persist.jpa.JpaPersistModule;
import com.google.inject.servlet.GuiceFilter;
import com.google.inject.servlet.GuiceServletContextListener;
import com.google.inject.util.Modules;
import com.ralvelor.appstore.common.Settings;
import com.ralvelor.appstore.commons.web.exception.ExceptionMapperGuiceModule;
import com.ralvelor.appstore.market.commons.email.EmailSenderJob;
import com.ralvelor.appstore.market.commons.rest.GuiceQuartzJobFactory;
import com.ralvelor.appstore.market.commons.rest.aop.PostPutRestMethodInterceptorGuiceModule;
import com.ralvelor.appstore.market.commons.rest.aop.pathid.PathCheckerGuiceModule;
import com.ralvelor.appstore.market.model.config.MarketModelGuiceModule;
import com.ralvelor.appstore.store.model.config.StoreModelGuiceModule;
import com.ralvelor.appstore.store.model.desfire.CardFactory;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.DataSource;
import javax.websocket.server.ServerEndpointConfig;

import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.postgresql.ds.PGSimpleDataSource;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * The application store server: Jetty with the REST resources under /rest, the store's websocket
 * and the scheduled email and report jobs, all from one injector on the PostgreSQL database.
 */
public class AppstoreServer {

    public static final String JNDI_DATA_SOURCE_NAME = "java:comp/env/jdbc/appstore";
    /**
     * Public so that tests can fire the jobs by hand through the default scheduler, as
     * AppstoreServerTest does.
     */
    public static final JobKey EMAIL_SENDER_JOB = new JobKey("emailSender");
    public static final JobKey REPORT_JOB = new JobKey("reports");

    private final Server server;
    /**
     * Stays null until Jetty starts the context and calls getInjector; start() reads it only after
     * server.start() has returned.
     */
    private Injector injector;
    /**
     * Stays null until start() runs, which is why stop() checks it before shutting down.
     */
    private Scheduler scheduler;

    public AppstoreServer(int port, DataSource dataSource, Module... extraModules) {
        server = new Server(port);
        final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        // The data source must be in the context's JNDI before the injector reads the system properties.
        context.addEventListener(new ServletContextListener() {
            @Override
            public void contextInitialized(ServletContextEvent event) {
                bindDataSource(dataSource);
            }

            @Override
            public void contextDestroyed(ServletContextEvent event) {
                // the context's JNDI ends with it
            }
        });
        // Added after the JNDI listener, and Jetty notifies context listeners in the order they
        // were added, so the binding exists when getInjector runs.
        context.addEventListener(new GuiceServletContextListener() {
            @Override
            protected Injector getInjector() {
                injector = createInjector(dataSource, extraModules);
                // Runs once per context start, before the injector is returned to the Guice
                // servlet machinery.
                injector.getInstance(CardFactory.class).initialize();
                return injector;
            }
        });
        // Every request passes through GuiceFilter, which dispatches to the servlets and filters
        // bound in ServerGuiceModule; requests that none of them serve continue down the chain to
        // DefaultServlet.
        context.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(DefaultServlet.class, "/");
        // The endpoint path comes from the named binding in ServerGuiceModule. The configurator
        // asks the injector for the endpoint instance, so StoreWebSocketEndpoint is built through
        // its @Inject constructor.
        WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(
                ServerEndpointConfig.Builder.create(StoreWebSocketEndpoint.class, injector.getInstance(
                        Key.get(String.class, Names.named(ServerGuiceModule.STORE_WEBSOCKET_PATH))))
                        .configurator(new ServerEndpointConfig.Configurator() {
                            @Override
                            public <T> T getEndpointInstance(Class<T> endpointClass) {
                                return injector.getInstance(endpointClass);
                            }
                        }).build()));
        server.setHandler(context);
    }

    /**
     * Binds the data source where SystemPropertyModule looks it up.
     */
    public static void bindDataSource(DataSource dataSource) {
        try {
            // A NamingException becomes an unchecked IllegalStateException, because
            // contextInitialized cannot throw checked exceptions; a failed bind therefore fails
            // the context start.
            NamingUtil.bind(new InitialContext(), JNDI_DATA_SOURCE_NAME, dataSource);
        } catch (NamingException e) {
            throw new IllegalStateException("failed to bind the data source", e);
        }
    }

    /**
     * The injector of the server, from its modules and any extra ones; the data source must be bound first.
     */
    public static Injector createInjector(DataSource dataSource, Module... extraModules) {
        // The AOP modules come before the JPA module, so that a transaction ends before the email
        // queue is processed.
        return Guice.createInjector(new PostPutRestMethodInterceptorGuiceModule(), new PathCheckerGuiceModule(),
                new MarketModelGuiceModule(), new StoreModelGuiceModule(),
                new JpaPersistModule("appstore").properties(
                        Collections.singletonMap("hibernate.connection.datasource", dataSource)),
                new ExceptionMapperGuiceModule(), new VersionPropertiesModule(), new ServerGuiceModule(),
                Modules.combine(extraModules));
    }

    /**
     * The data source of the settings appstore.db.url, .user and .password.
     */
    public static DataSource dataSourceFromSettings() {
        final PGSimpleDataSource dataSource = new PGSimpleDataSource();
        // Each setting falls back to its default when unset; for example, with no appstore.db.url
        // the data source points at a local database named appstore on PostgreSQL's default port.
        dataSource.setURL(Settings.get("appstore.db.url", "jdbc:postgresql://localhost:5432/appstore"));
        dataSource.setUser(Settings.get("appstore.db.user", "appstore"));
        dataSource.setPassword(Settings.get("appstore.db.password", "appstore"));
        return dataSource;
    }

    /**
     * Starts Jetty, then the jobs: the email sender every EMAIL_SENDER_JOB_INTERVAL_IN_MINUTES from
     * then on, the reports now and every day.
     */
    public void start() throws Exception {
        // Jetty must start first, because its context listeners create the injector that the job
        // factory below reads.
        server.start();
        scheduler = StdSchedulerFactory.getDefaultScheduler();
        // Jobs are instantiated through the injector, so EmailSenderJob (bound to a provider in
        // ServerGuiceModule) and ReportJob receive their dependencies.
        scheduler.setJobFactory(GuiceQuartzJobFactory.newInstance(injector));
        // With an interval of 5 minutes this is 300000 ms, so the first email run happens 5
        // minutes after start and then every 5 minutes.
        final long emailInterval = TimeUnit.MINUTES.toMillis(EmailSenderJob.EMAIL_SENDER_JOB_INTERVAL_IN_MINUTES);
        scheduler.scheduleJob(JobBuilder.newJob(EmailSenderJob.class).withIdentity(EMAIL_SENDER_JOB).build(),
                TriggerBuilder.newTrigger().startAt(new Date(System.currentTimeMillis() + emailInterval))
                        .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever(
                                EmailSenderJob.EMAIL_SENDER_JOB_INTERVAL_IN_MINUTES)).build());
        // startNow makes the reports run at once, and repeatHourlyForever(24) repeats them every
        // 24 hours.
        scheduler.scheduleJob(JobBuilder.newJob(ReportJob.class).withIdentity(REPORT_JOB).build(),
                TriggerBuilder.newTrigger().startNow().withSchedule(SimpleScheduleBuilder.repeatHourlyForever(24))
                        .build());
        // No trigger fires before this call; the default scheduler is shared within the JVM, which
        // lets the test reach it through StdSchedulerFactory.
        scheduler.start();
    }

    public void stop() throws Exception {
        if (scheduler != null) {
            // shutdown(true) waits for running jobs to finish before Jetty and its context go
            // down.
            scheduler.shutdown(true);
        }
        server.stop();
    }

    public int getPort() {
        // Reads the port actually bound, which differs from the constructor's port when that was
        // 0, as in the test; the value is meaningful only after start().
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        final AppstoreServer appstoreServer = new AppstoreServer(
                Integer.parseInt(Settings.get("appstore.server.port", "8080")), dataSourceFromSettings());
        appstoreServer.start();
        // Blocks main until Jetty stops.
        appstoreServer.server.join();
    }
}
