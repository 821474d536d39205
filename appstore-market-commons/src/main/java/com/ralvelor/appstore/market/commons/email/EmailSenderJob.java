/*
 * Quartz job that drains the email queue once per execution. It hands its entity manager's
 * transaction to SendEmailQueueProcessor, which repeatedly sends and removes entries, and then
 * closes the manager. Because the manager is closed at the end of execute, each instance serves a
 * single run, and EmailSenderJobProvider builds a new one with its own manager.
 */
package com.ralvelor.appstore.market.commons.email;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSenderJob implements Job {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmailSenderJob.class);

    /**
     * Run interval in minutes, for whatever schedules this job.
     */
    public static final int EMAIL_SENDER_JOB_INTERVAL_IN_MINUTES = 5;

    private final EntityManager entityManager;
    private final SendEmailQueueProcessor sendEmailQueueProcessor;

    public EmailSenderJob(EntityManager entityManager, SendEmailQueueProcessor sendEmailQueueProcessor) {
        this.entityManager = entityManager;
        this.sendEmailQueueProcessor = sendEmailQueueProcessor;

        LOGGER.debug("instantiated {}", this.getClass().getSimpleName());
    }

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        LOGGER.info("run {}", EmailSenderJob.class.getSimpleName());

        EntityTransaction transaction = entityManager.getTransaction();

        sendEmailQueueProcessor.process(transaction);

        entityManager.close();
    }
}
