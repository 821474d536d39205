/*
 * Holds delegated-application parameters fixed at construction and, when run, forwards them to the
 * given card's createDelegatedApplication.
 */
package com.ralvelor.appstore.store.model.task;

import com.ralvelor.appstore.store.model.desfire.CreateDelegatedApplicationsParameters;
import com.ralvelor.appstore.store.model.desfire.DesFireCard;

public class CreateEV2ApplicationTask implements DesFireTask {

    private final CreateDelegatedApplicationsParameters parameters;

    private CreateEV2ApplicationTask(CreateDelegatedApplicationsParameters parameters) {
        this.parameters = parameters;
    }

    public static CreateEV2ApplicationTask newInstance(CreateDelegatedApplicationsParameters parameters) {
        return new CreateEV2ApplicationTask(parameters);
    }

    @Override
    public void execute(DesFireCard desFireCard) {
        // Works the same way as the non-delegated task but calls a different card method.
        desFireCard.createDelegatedApplication(parameters);
    }
}
