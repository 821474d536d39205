/*
 * Lets Quartz build jobs through a Guice injector, so each job class fired by a trigger gets its
 * dependencies by injection. The static factory rejects a null injector up front. newJob then
 * reads the job class from the fired bundle's detail and asks the injector for an instance.
 */
package com.ralvelor.appstore.market.commons.rest;

import com.google.inject.Injector;

import java.util.Objects;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job factory for Quartz.
 */
public class GuiceQuartzJobFactory implements JobFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(GuiceQuartzJobFactory.class);

    private final Injector injector;

    private GuiceQuartzJobFactory(final Injector injector) {
        this.injector = injector;
    }

    public static GuiceQuartzJobFactory newInstance(final Injector injector) {
        return new GuiceQuartzJobFactory(Objects.requireNonNull(injector));
    }

    @Override
    public Job newJob(final TriggerFiredBundle bundle, final Scheduler scheduler) throws SchedulerException {
        // Declared outside the try so the catch can tell whether the class was already known, and
        // log its simple name when it is.
        Class<? extends Job> jobClass = null;
        try {
            final JobDetail jobDetail = bundle.getJobDetail();
            jobClass = jobDetail.getJobClass();
            return this.injector.getInstance(jobClass);
        } catch (final Exception e) {
            if (jobClass == null) {
                LOGGER.error("failed to instantiate quartz job", e);
            } else {
                LOGGER.error("failed to instantiate quartz job class {}", jobClass.getSimpleName(), e);
            }
            // The caught exception is rethrown unchanged after logging, so Quartz still sees the
            // failure.
            throw e;
        }
    }
}
