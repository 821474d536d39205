/*
 * Holds application-creation parameters fixed at construction and, when run, hands them to the
 * given card's createApplication. The private constructor leaves newInstance as the only way to
 * build one.
 */
package com.ralvelor.appstore.store.model.task;

import com.ralvelor.appstore.store.model.desfire.CreateApplicationParameters;
import com.ralvelor.appstore.store.model.desfire.DesFireCard;

public class CreateEV1ApplicationTask implements DesFireTask {

    private final CreateApplicationParameters parameters;

    private CreateEV1ApplicationTask(CreateApplicationParameters createApplicationParameters) {
        this.parameters = createApplicationParameters;
    }

    public static CreateEV1ApplicationTask newInstance(CreateApplicationParameters createApplicationParameters) {
        return new CreateEV1ApplicationTask(createApplicationParameters);
    }

    @Override
    public void execute(DesFireCard desFireCard) {
        // Any card passed in gets the same stored parameters, so one task can be run against
        // several cards.
        desFireCard.createApplication(parameters);
    }

    @Override
    public String toString() {
        return "CreateEV1ApplicationTask{" +
                "parameters=" + parameters +
                '}';
    }
}
