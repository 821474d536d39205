/*
 * The three publication states an application entity can take.
 */
package com.ralvelor.appstore.entity;

public enum ApplicationStatusEnum {
    MISSING_DATA,

    PUBLISHED,

    UNPUBLISHED
}
