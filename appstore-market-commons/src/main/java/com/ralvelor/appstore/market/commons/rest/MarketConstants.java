/*
 * Shared constants: role names, the session attribute key for the current user's id, the path
 * parameter name for user ids, and the field separator and line break for reports.
 */
package com.ralvelor.appstore.market.commons.rest;

/**
 * Constants for MARKET project.
 */
public class MarketConstants {

    public static final String ROLE_CARD_ISSUER           = "CardIssuer";
    public static final String ROLE_APP_PROVIDER          = "ApplicationProvider";
    public static final String ROLE_ADMINISTRATOR         = "Administrator";

    public static final String ATTRIBUTE_ID               = "ID_OF_CURRENT_USER";

    public static final String PATH_PARAM_USER_ID         = "userId";

    public static final char   REPORT_FIELD_SEPARATOR     = ',';
    public static final char   REPORT_NEW_LINE            = '\n';

    private MarketConstants() {
    }

}
