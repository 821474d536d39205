/*
 * Report audiences, stored by constant name in ReportLog's type column.
 */
package com.ralvelor.appstore.entity;

public enum ReportTypeEnum {
    ADMIN, CARD_ISSUER, APP_PROVIDER
}
