/*
 * A single operation that tasks perform against a supplied card.
 */
package com.ralvelor.appstore.store.model.task;

import com.ralvelor.appstore.store.model.desfire.DesFireCard;

public interface DesFireTask {
    void execute(DesFireCard desFireCard);
}
