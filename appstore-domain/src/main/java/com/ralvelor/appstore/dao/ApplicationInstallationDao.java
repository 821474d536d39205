/*
 * Builds installation reports from multi-column query rows. Each of the three
 * getReportsOfInstallations overloads starts a new installation query and limits it to the
 * half-open window [fromTimestampInclusive, toTimestampExclusive). Two of them also narrow it to
 * one card issuer or one application provider. Every returned row goes through createReportRow.
 * getNumberOfInstallations uses the same row shape without a time window and reads only the count.
 */
package com.ralvelor.appstore.dao;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.DomainQueryFactory;
import com.ralvelor.appstore.entity.ApplicationInstallation;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ReportRow;
import com.ralvelor.appstore.query.ApplicationInstallationQuery;
import com.ralvelor.appstore.repository.ApplicationInstallationRepository;

import java.util.List;
import java.util.Optional;

/**
 * Data access for {@link ApplicationInstallation}.
 */
@Singleton
public class ApplicationInstallationDao extends AbstractDao<ApplicationInstallation> implements ApplicationInstallationRepository {

    @Inject
    public ApplicationInstallationDao(final DomainQueryFactory domainQueryFactory) {
        super(domainQueryFactory);
    }

    @Override
    public List<ReportRow> getReportsOfInstallations(long fromTimestampInclusive, long toTimestampExclusive) {
        ApplicationInstallationQuery applicationInstallationQuery = domainQueryFactory.newApplicationInstallationQuery();
        
        applicationInstallationQuery.installedWithin(fromTimestampInclusive, toTimestampExclusive);
        
        return applicationInstallationQuery.getResultList(this::createReportRow);
    }

    @Override
    public List<ReportRow> getReportsOfInstallations(final CardIssuer cardIssuer,
            long fromTimestampInclusive, long toTimestampExclusive) {
        ApplicationInstallationQuery applicationInstallationQuery = domainQueryFactory.newApplicationInstallationQuery();
        
        applicationInstallationQuery.installedWithin(fromTimestampInclusive, toTimestampExclusive);
        applicationInstallationQuery.forCardIssuer(cardIssuer);
        return applicationInstallationQuery.getResultList(this::createReportRow);
    }
    
    @Override
    public List<ReportRow> getReportsOfInstallations(ApplicationProvider applicationProvider,
            long fromTimestampInclusive, long toTimestampExclusive) {
        
        ApplicationInstallationQuery applicationInstallationQuery = domainQueryFactory.newApplicationInstallationQuery();

        applicationInstallationQuery.installedWithin(fromTimestampInclusive, toTimestampExclusive);
        applicationInstallationQuery.forApplicationProvider(applicationProvider);
        return applicationInstallationQuery.getResultList(this::createReportRow);
    }

    @Override
    public long getNumberOfInstallations(long cardIssuerId, long applicationProviderId) {
        ApplicationInstallationQuery applicationInstallationQuery = domainQueryFactory.newApplicationInstallationQuery();

        // No time window here, so the count covers this issuer and provider pair over all time.
        applicationInstallationQuery.forCardIssuerWithId(cardIssuerId);
        applicationInstallationQuery.forApplicationProviderWithId(applicationProviderId);
        Optional<Object[]> optionalRow = applicationInstallationQuery.getSingleResult();
        // No matching row is reported as zero installations rather than as an error.
        if (!optionalRow.isPresent()) {
            return 0L;
        }
        return createReportRow(optionalRow.get()).getNumberOfInstallations();
    }

    /**
     * Rows are Object[] with a fixed column order: 0 issuer company, 1 provider name, 2
     * application name, 3 installation count, 4 card name. For example, {"X", "Y", "Z", 7L, "W"}
     * becomes a ReportRow with 7 installations and card name "W".
     */
    private ReportRow createReportRow(Object row) {
        String cardIssuerCompany = getColumn(row, 0);
        String appProviderName = getColumn(row, 1);  
        String appName = getColumn(row, 2);  
        // getColumn infers Long for this primitive target, so column 3 must hold a Long; an
        // Integer fails with ClassCastException and a null fails on unboxing.
        long numberOfInstallations = getColumn(row, 3);
        String cardName = getColumn(row, 4);  
        
        return ReportRow.builder()
                .cardIssuerCompany(cardIssuerCompany)
                .applicationProviderName(appProviderName)
                .applicationName(appName)
                .numberOfInstallations((int) numberOfInstallations)
                .cardName(cardName)
                .build();
    }

}
