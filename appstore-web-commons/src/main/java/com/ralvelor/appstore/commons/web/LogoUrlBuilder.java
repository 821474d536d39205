/*
 * Static helpers build relative logo URLs from numeric ids. For id 42, the application logo is
 * /rest/applications/42/logo, the store variant drops the /rest prefix, and the card issuer logo
 * is /rest/cardissuers/42/cardlogo.
 */
package com.ralvelor.appstore.commons.web;

public class LogoUrlBuilder {

	public static final String CARD_ISSUER_CARD_LOGO_PATH = "/cardlogo";

	private LogoUrlBuilder() {
		// prevent instantiation
	}

	public static String buildApplicationLogoUrl(final long applicationId) {

		return CommonWebConstants.REST_URI_PREFIX + "/applications/" + Long.toString(applicationId) + "/logo";
	}

	public static String buildApplicationLogoUrlForStore(final long applicationId) {

		return "/applications/" + Long.toString(applicationId) + "/logo";
	}

	public static String buildCardIssuerCardLogoUrl(final long cardIssuerId) {

		return CommonWebConstants.REST_URI_PREFIX + "/cardissuers/" + Long.toString(cardIssuerId)
				+ CARD_ISSUER_CARD_LOGO_PATH;
	}
}
