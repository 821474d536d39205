/*
 * Declares begin, end and rollback operations for a unit of work.
 */
package com.ralvelor.appstore.store.model;

public interface WebSocketServerUnitOfWork {
    void begin();

    void end();

    void rollback();
}
