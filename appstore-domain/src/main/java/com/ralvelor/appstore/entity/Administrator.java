package com.ralvelor.appstore.entity;

import java.util.Objects;

/**
 * An operator of the store; receives the monthly report of all installations.
 */
@javax.persistence.Entity
public class Administrator extends AbstractStrongEntity {

    Administrator() {
        // for hibernate
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Administrator that = (Administrator) o;
        return Objects.equals(getEmail(), that.getEmail()) &&
                Objects.equals(getUser(), that.getUser());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getEmail(), getUser());
    }
}
