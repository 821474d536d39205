package com.ralvelor.appstore.commons.guice.sysprop;

import com.google.inject.TypeLiteral;

/**
 * Each constant's name is the key looked up in the systemproperty table. Its type decides how the
 * stored text is converted and how the value is bound.
 */
public enum SystemPropertyKeyEnum {

	/** The smtp host. */
	SMTP_HOST(SystemPropertyType.STRING),

	/** The smtp port. */
	SMTP_PORT(SystemPropertyType.INTEGER),

	/** The smtp username. */
	SMTP_USERNAME(SystemPropertyType.STRING),

	/** The smtp password. */
	SMTP_PASSWORD(SystemPropertyType.STRING),

	/** The smtp use tls. */
	SMTP_USE_TLS(SystemPropertyType.BOOLEAN),

	/** The from email address. */
	FROM_EMAIL_ADDRESS(SystemPropertyType.STRING),

	/** The from email name. */
	FROM_EMAIL_NAME(SystemPropertyType.STRING),

	/** The store deployment name. */
	STORE_DEPLOYMENT_NAME(SystemPropertyType.STRING),

	/** The store server name. */
	STORE_SERVER_NAME(SystemPropertyType.STRING),

	/** The store port number. */
	STORE_SERVER_PORT(SystemPropertyType.INTEGER),

	/** The quota limits for DAM slots */
	DAM_SLOT_QUOTA_LIMITS(SystemPropertyType.LIST_OF_INTEGERS),

	/** Is KSONE config changable or not */
	KSONE_CONFIG_CHANGABLE(SystemPropertyType.BOOLEAN),

	/** Is PICC Master Key changable or not */
	KSONE_PICC_MKEY_CHANGABLE(SystemPropertyType.BOOLEAN),

	/** Is it possible to read the directory without authentication using the PICC master key */
	KSONE_READ_DIR_WITHOUT_PICC_MKEY_AUTH(SystemPropertyType.BOOLEAN),

	/**
	 * Is it possible to create/delete an application without authentication using the PICC master key
	 */
	KSONE_CREATE_DELETE_APP_WITHOUT_PICC_MKEY_AUTH(SystemPropertyType.BOOLEAN),

	/** The crypto method of the KSTwo application */
	KSTWO_APP_CRYPTO_METHOD(SystemPropertyType.STRING);

	/** The type of the property value. */
	private final transient SystemPropertyType<?> systemPropertyType;

	private SystemPropertyKeyEnum(final SystemPropertyType<?> systemPropertyType) {

		this.systemPropertyType = systemPropertyType;
	}

	/**
	 * Scalar values are bound by their runtime class. Non-scalar values are bound through the
	 * TypeLiteral.
	 */
	public boolean isScalarValue() {

		return systemPropertyType.isScalarValue();
	}

	/**
	 * Only non-scalar types carry a TypeLiteral, so this returns null for scalar keys. The cast is
	 * unchecked, and the caller must ask for the type that matches the key.
	 */
	@SuppressWarnings("unchecked")
	public <T> TypeLiteral<T> buildTypeLiteral() {

		return (TypeLiteral<T>) systemPropertyType.getTypeLiteral();
	}

	/**
	 * Turns stored text into the key's type. For example, "1, 2" for DAM_SLOT_QUOTA_LIMITS gives
	 * [1, 2]. Null gives the type's default.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T convertValue(final SystemPropertyKeyEnum systemPropertyKey, final String value) {

		final SystemPropertyType<T> systemPropertyType = (SystemPropertyType<T>) systemPropertyKey.systemPropertyType;

		return systemPropertyType.convert(value);
	}
}
