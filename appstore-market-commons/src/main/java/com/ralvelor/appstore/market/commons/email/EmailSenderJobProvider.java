/*
 * Guice provider that assembles a self-contained EmailSenderJob on each call to get(). It creates
 * a fresh EntityManager from the injected factory and wraps it in a provider that always returns
 * that same instance. On top of it, it builds the query factory, the queue DAO and the processor,
 * so the repository and the job share one manager and one transaction. The EmailSender singleton
 * is reused across all jobs.
 */
package com.ralvelor.appstore.market.commons.email;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.dao.SendEmailQueueEntryDao;
import com.ralvelor.appstore.repository.SendEmailQueueEntryRepository;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

@Singleton
@SuppressWarnings("unused")
public class EmailSenderJobProvider implements Provider<EmailSenderJob> {

    private final Provider<EntityManagerFactory> entityManagerFactoryProvider;
    private final EmailSender emailSender;

    @Inject
    public EmailSenderJobProvider(Provider<EntityManagerFactory> entityManagerFactoryProvider,
                                  EmailSender emailSender) {
        this.entityManagerFactoryProvider = entityManagerFactoryProvider;
        this.emailSender = emailSender;
    }

    @Override
    public EmailSenderJob get() {
        EntityManager entityManager = entityManagerFactoryProvider.get().createEntityManager();
        Provider<EntityManager> entityManagerProvider = buildProvider(entityManager);
        DomainQueryFactory domainQueryFactory = DomainQueryFactory.newInstance(entityManagerProvider);
        SendEmailQueueEntryRepository sendEmailQueueEntryRepository =
                new SendEmailQueueEntryDao(domainQueryFactory);
        SendEmailQueueProcessor sendEmailQueueProcessor =
                new SendEmailQueueProcessor(sendEmailQueueEntryRepository, emailSender);

        return new EmailSenderJob(entityManager, sendEmailQueueProcessor);
    }

    /**
     * Ignores the calling thread or request and always returns the captured manager, which the job
     * closes after its run.
     */
    private Provider<EntityManager> buildProvider(EntityManager entityManager) {
        return new Provider<EntityManager>() {
            @Override
            public EntityManager get() {
                return entityManager;
            }
        };
    }
}
