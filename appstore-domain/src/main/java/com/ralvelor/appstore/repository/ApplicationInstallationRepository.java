/*
 * Persists application installations and builds monthly installation reports for a given year and
 * month, either across all installations or narrowed to one card issuer or one application
 * provider.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.ApplicationInstallation;
import com.ralvelor.appstore.entity.ApplicationProvider;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.dto.ReportRow;

import java.util.List;

public interface ApplicationInstallationRepository extends Repository<ApplicationInstallation> {

    List<ReportRow> getReportsOfInstallations(long year, long month);

    List<ReportRow> getReportsOfInstallations(CardIssuer cardIssuer, long year, long month);

    List<ReportRow> getReportsOfInstallations(ApplicationProvider applicationProvider, long year, long month);

    /**
     * Returns a single count for the given year and month, not report rows like the overloads
     * above.
     */
    long getNumberOfInstallations(long year, long month);

}
