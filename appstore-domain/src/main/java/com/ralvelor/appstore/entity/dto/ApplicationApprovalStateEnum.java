/*
 * Enumerates the approval states an application can carry, including UNKNOWN.
 */
package com.ralvelor.appstore.entity.dto;

public enum  ApplicationApprovalStateEnum {
        NOT_APPROVED,
        APPROVED,
        REVOKED,
        UNPUBLISHED,
        UNKNOWN
}
