/*
 * Declares the card operations the store uses: selecting and deselecting, authenticating, listing
 * and creating plain or delegated applications, checking installation, reading the version and
 * reading free memory.
 */
package com.ralvelor.appstore.store.model.desfire;

import java.util.List;

public interface DesFireCard {

    void isoSelect();
    void deSelectApp();

    void selectPiccApplication();
    void authenticate();

    List<Integer> getApplicationIDs();

    void createApplication(CreateApplicationParameters createApplicationParameters);
    void createDelegatedApplication(CreateDelegatedApplicationsParameters createDelegatedApplicationsParameters);

    boolean isApplicationInstalled(int appNumber);

    GetVersionResponse getVersion();
    int getFreeMemInBytes();
}
