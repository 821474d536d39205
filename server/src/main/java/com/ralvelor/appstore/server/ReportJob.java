/*
 * Built by the injector through the job factory set in AppstoreServer.start(). Each run opens a
 * unit of work, begins a transaction on that unit's EntityManager, then calls the admin, card
 * issuer and application provider report services in that order and commits. If any service
 * throws, commit is not reached and the inner finally rolls back the still active transaction, so
 * none of the changes made in that run persist.
 */
package com.ralvelor.appstore.server;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.persist.UnitOfWork;
import com.ralvelor.appstore.market.model.service.report.AdminReportService;
import com.ralvelor.appstore.market.model.service.report.AppProviderReportService;
import com.ralvelor.appstore.market.model.service.report.CardIssuerReportService;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Queues the monthly reports of administrators, card issuers and application providers that are
 * not sent yet, in one unit of work and transaction.
 */
@DisallowConcurrentExecution
public class ReportJob implements Job {

    private final UnitOfWork unitOfWork;
    /**
     * A Provider, because the EntityManager belongs to the unit of work begun in execute and has
     * to be fetched after begin().
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final AdminReportService adminReportService;
    private final CardIssuerReportService cardIssuerReportService;
    private final AppProviderReportService appProviderReportService;

    @Inject
    ReportJob(UnitOfWork unitOfWork, Provider<EntityManager> entityManagerProvider,
            AdminReportService adminReportService, CardIssuerReportService cardIssuerReportService,
            AppProviderReportService appProviderReportService) {
        this.unitOfWork = unitOfWork;
        this.entityManagerProvider = entityManagerProvider;
        this.adminReportService = adminReportService;
        this.cardIssuerReportService = cardIssuerReportService;
        this.appProviderReportService = appProviderReportService;
    }

    @Override
    public void execute(JobExecutionContext context) {
        unitOfWork.begin();
        try {
            final EntityTransaction transaction = entityManagerProvider.get().getTransaction();
            transaction.begin();
            try {
                adminReportService.sendOutstandingAdminReports();
                cardIssuerReportService.sendOutstandingReports();
                appProviderReportService.sendOutstandingReports();
                transaction.commit();
            } finally {
                // After a successful commit the transaction is no longer active, so this rollback
                // only runs when an exception interrupted the block.
                if (transaction.isActive()) {
                    transaction.rollback();
                }
            }
        } finally {
            unitOfWork.end();
        }
    }
}
