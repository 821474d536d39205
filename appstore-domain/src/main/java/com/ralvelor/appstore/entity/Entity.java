package com.ralvelor.appstore.entity;

/**
 * Base contract for persistent types; implementers define equality over business fields.
 */
public interface Entity {

    @Override
    boolean equals(Object o);

    /**
     * @return hash code
     * @see #equals(Object)
     */
    @Override
    int hashCode();
}
