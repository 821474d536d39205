/*
 * Mapped superclass that gives entities a JPA optimistic-lock version, exposed through the
 * annotated getter so the persistence provider checks and increments it on update.
 */
package com.ralvelor.appstore.entity;

import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

@MappedSuperclass
public abstract class AbstractEntity implements Entity {

    private long version;

    protected AbstractEntity() {
    }

    AbstractEntity(long version) {
        this.version = version;
    }

    @Version
    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
