/*
 * Sets up a Guice injector for the market model. Each repository interface is bound to its DAO
 * class, the three service classes and the generator classes are registered as themselves,
 * EmailNotifier is routed to the queue appender, and a single shared clock is supplied. Guice
 * calls only configure(); the two private helpers just split its list of bindings. The installed
 * SystemPropertyModule adds its bindings to the same injector. The order of the bind calls has no
 * effect, but binding any of these keys again in another installed module makes injector creation
 * fail.
 */
package com.ralvelor.appstore.market.model.config;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.ralvelor.appstore.common.Clock;
import com.ralvelor.appstore.common.RealClock;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyModule;
import com.ralvelor.appstore.dao.AdministratorDao;
import com.ralvelor.appstore.dao.ApplicationDao;
import com.ralvelor.appstore.dao.ApplicationInstallationDao;
import com.ralvelor.appstore.dao.ApplicationProviderDao;
import com.ralvelor.appstore.dao.ApprovedApplicationDao;
import com.ralvelor.appstore.dao.CardIssuerDao;
import com.ralvelor.appstore.dao.DedicatedSlotDao;
import com.ralvelor.appstore.dao.KeyReferenceDao;
import com.ralvelor.appstore.dao.ReportLogDao;
import com.ralvelor.appstore.dao.SendEmailQueueEntryDao;
import com.ralvelor.appstore.market.commons.email.EmailNotifier;
import com.ralvelor.appstore.market.commons.email.SendEmailQueueAppender;
import com.ralvelor.appstore.market.model.service.ApplicationProviderService;
import com.ralvelor.appstore.market.model.service.ApplicationService;
import com.ralvelor.appstore.market.model.service.CardIssuerService;
import com.ralvelor.appstore.market.model.service.IRandomStringGenerator;
import com.ralvelor.appstore.market.model.service.PasswordGenerator;
import com.ralvelor.appstore.market.model.service.RandomStringGenerator;
import com.ralvelor.appstore.market.model.service.TemporaryKeyReferenceProvider;
import com.ralvelor.appstore.market.model.service.UniqueNdefUrlTokenGenerator;
import com.ralvelor.appstore.market.model.service.UniqueUsernameGenerator;
import com.ralvelor.appstore.repository.AdministratorRepository;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;
import com.ralvelor.appstore.repository.ApplicationProviderRepository;
import com.ralvelor.appstore.repository.ApplicationRepository;
import com.ralvelor.appstore.repository.ApprovedApplicationRepository;
import com.ralvelor.appstore.repository.CardIssuerRepository;
import com.ralvelor.appstore.repository.DedicatedSlotRepository;
import com.ralvelor.appstore.repository.KeyReferenceRepository;
import com.ralvelor.appstore.repository.ReportLogRepository;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;

public class MarketModelGuiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bindRepositories();
        bindServices();

        install(new SystemPropertyModule());

        // Injection points that ask for IRandomStringGenerator receive a RandomStringGenerator. No
        // scope is given here, so unless that class declares one, each injection gets a new
        // instance.
        bind(IRandomStringGenerator.class).to(RandomStringGenerator.class);
        // These untargeted bindings inject each class as itself, and any scope annotation on the
        // class still applies. Listing them lets Guice check their dependencies when the injector
        // is built, rather than on first use.
        bind(TemporaryKeyReferenceProvider.class);
        bind(UniqueUsernameGenerator.class);
        bind(UniqueNdefUrlTokenGenerator.class);
        bind(PasswordGenerator.class);

        // Code that depends on EmailNotifier gets SendEmailQueueAppender, so the notify calls made
        // by the services reach that class.
        bind(EmailNotifier.class).to(SendEmailQueueAppender.class);

        // Singleton scope means one RealClock instance is shared by every injected user of Clock.
        bind(Clock.class).to(RealClock.class).in(Singleton.class);
    }

    private void bindRepositories() {
        // Each repository interface resolves to its DAO implementation. Services depend only on
        // the interface type, so a different implementation can be chosen here alone.
        bind(CardIssuerRepository.class).to(CardIssuerDao.class);
        bind(ApplicationProviderRepository.class).to(ApplicationProviderDao.class);
        bind(ApplicationRepository.class).to(ApplicationDao.class);
        bind(ApprovedApplicationRepository.class).to(ApprovedApplicationDao.class);
        bind(ApplicationInstallationRepository.class).to(ApplicationInstallationDao.class);
        bind(AdministratorRepository.class).to(AdministratorDao.class);
        bind(ReportLogRepository.class).to(ReportLogDao.class);
        bind(DedicatedSlotRepository.class).to(DedicatedSlotDao.class);
        bind(KeyReferenceRepository.class).to(KeyReferenceDao.class);
        bind(SendEmailQueueEntryRepository.class).to(SendEmailQueueEntryDao.class);
    }

    private void bindServices() {
        // These use the same untargeted form as the generators. ApplicationProviderService carries
        // its own @Singleton, so one instance serves all of its callers.
        bind(CardIssuerService.class);
        bind(ApplicationService.class);
        bind(ApplicationProviderService.class);
    }
}
