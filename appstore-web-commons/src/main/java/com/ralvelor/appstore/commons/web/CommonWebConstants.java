package com.ralvelor.appstore.commons.web;

/**
 * This utility class contain all constants that are needed by the web framework.
 */
public class CommonWebConstants {

	/**
	 * Store REST service URI prefix
	 */
	public static final String REST_URI_PREFIX = "/rest";

	/**
	 * Monitoring URL
	 */
	public static final String MONITORING_URL = "/monitoring";

	/**
	 * Store Web Service path param name: token for cardIssuer ndef URL
	 */
	public static final String STORE_WS_SERVER_PATH_PARAM_NAME_CARD_ISSUER_NDEF_URL_TOKEN = "cardIssuerNdefUrlToken";

	/**
	 * Store Web Service path param: token for cardIssuer ndef URL
	 */
	public static final String STORE_WS_SERVER_PATH_PARAM_CARD_ISSUER_NDEF_URL_TOKEN = "{"
			+ STORE_WS_SERVER_PATH_PARAM_NAME_CARD_ISSUER_NDEF_URL_TOKEN + "}";

	/**
	 * Store Web Service URI prefix to get the application on the embedded service
	 */
	public static final String STORE_WS_SERVER_URI_PREFIX = "/cardissuers/";

	/**
	 * Store Web Service URI to get the application on the embedded service
	 */
	public static final String STORE_WS_SERVER_URI = STORE_WS_SERVER_URI_PREFIX
			+ STORE_WS_SERVER_PATH_PARAM_CARD_ISSUER_NDEF_URL_TOKEN;

	/**
	 * Matches a positive decimal id without leading zeros. "42" matches, while "0" and "042" do
	 * not.
	 */
	public static final String ID_FORMAT = "[1-9][0-9]*";

	// prevent instantiation
	private CommonWebConstants() {
	}
}
