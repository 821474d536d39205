package com.ralvelor.appstore.commons.guice.sysprop;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This module loads the system properties. <br>
 * The system properties are read from the database (looked up via jndi) and kept in a map. Be aware, that the
 * system properties are only read when the module is created.
 * </p>
 */
public class SystemPropertyModule extends AbstractModule {

	/** LOGGER. */
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemPropertyModule.class);

	/** The system properties database context name. */
	private static final String DATABASE_CONTEXT_NAME = "java:/comp/env/jdbc/appstore";

	/** The system properties in a map. */
	private final Map<SystemPropertyKeyEnum, String> systemPropertiesMap = new EnumMap<>(SystemPropertyKeyEnum.class);

	/**
	 * Instantiates a new system property module and loads the system properties attached to the module.
	 *
	 */
	public SystemPropertyModule() {

		// Properties are read once, here. JNDI and the database must be reachable when the module
		// is created. Any failure is logged and rethrown as IllegalStateException, so the module
		// is never built half-filled.
		try {

			try (Connection connection = getJndiConnection()) {

				Statement statement = connection.createStatement();

				// Runs one query per enum constant. Every key ends up in the map, so configure
				// binds all of them.
				for (SystemPropertyKeyEnum systemProperty : SystemPropertyKeyEnum.values()) {

					String key = systemProperty.name();

					String query = String.format("SELECT key, value FROM systemproperty WHERE key='%s'", key);

					ResultSet resultSet = statement.executeQuery(query);

					// Only the first matching row is used.
					if (resultSet.next()) {

						String value = resultSet.getString("value");
						systemPropertiesMap.put(systemProperty, value);

					} else {

						// value is not set
						LOGGER.warn("No value set for systemproperty with key={}", key);
						// Null is stored instead of skipping the key. The key still gets bound,
						// using its type's default: empty string, 0, false or an empty list.
						systemPropertiesMap.put(systemProperty, null);
					}
				}
			}

		} catch (Exception e) {

			LOGGER.error(e.getMessage(), e);

			throw new IllegalStateException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.inject.AbstractModule#configure()
	 */
	@Override
	protected void configure() {

		// EnumMap iterates in enum declaration order.
		for (Map.Entry<SystemPropertyKeyEnum, String> entry : systemPropertiesMap.entrySet()) {

			SystemPropertyKeyEnum key = entry.getKey();
			String value = entry.getValue();

			Object convertedValue = SystemPropertyKeyEnum.convertValue(key, value);

			// Scalar values bind under their runtime class, for example Integer for SMTP_PORT. A
			// list needs the TypeLiteral, because its runtime class loses the element type.
			if (key.isScalarValue()) {

				// bind the scalar type
				bindSystemProperty(key, convertedValue.getClass(), convertedValue);
			} else {

				// bind the complex type
				bindSystemProperty(key, key.buildTypeLiteral(), convertedValue);
			}
		}
	}

	/**
	 * Bind system property.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param systemPropertyKey
	 *            the system property key
	 * @param systemPropertyValueType
	 *            the system property value type
	 * @param systemPropertyValue
	 *            the system property value
	 */
	@SuppressWarnings("unchecked")
	private <T> void bindSystemProperty(final SystemPropertyKeyEnum systemPropertyKey,
			final Class<T> systemPropertyValueType, final Object systemPropertyValue) {

		// The key's annotation instance qualifies the binding. Keys that share a value type
		// therefore get separate bindings.
		bind(systemPropertyValueType).annotatedWith(new SysPropAnnotation(systemPropertyKey)).toInstance(
				(T) systemPropertyValue);
	}

	/**
	 * Bind system property.
	 * 
	 * @param <T>
	 *            the generic type
	 * @param systemPropertyKey
	 *            the system property key
	 * @param systemPropertyValueType
	 *            the system property value type
	 * @param systemPropertyValue
	 *            the system property value
	 */
	@SuppressWarnings("unchecked")
	private <T> void bindSystemProperty(final SystemPropertyKeyEnum systemPropertyKey,
			final TypeLiteral<T> systemPropertyValueType, final Object systemPropertyValue) {

		bind(systemPropertyValueType).annotatedWith(new SysPropAnnotation(systemPropertyKey)).toInstance(
				(T) systemPropertyValue);
	}

	/**
	 * Get the JNDI result for the datasource.
	 *
	 * @return Connection to the database, once you have the Connection you have to close it
	 * @throws NamingException
	 *             if the JNDI lookup fails
	 * @throws SQLException
	 *             in case of SQL-Errors
	 */
	private Connection getJndiConnection() throws NamingException, SQLException {

		// The caller owns the returned connection and must close it.
		Connection result = null;

		Context initialContext = new InitialContext();

		if (initialContext == null) {

			logAndThrowNullPointerException("JNDI problem. Cannot get InitialContext.");
		}

		DataSource datasource = (DataSource) initialContext.lookup(DATABASE_CONTEXT_NAME);

		if (datasource == null) {

			logAndThrowNullPointerException("Failed to lookup datasource " + DATABASE_CONTEXT_NAME);
		} else {

			result = datasource.getConnection();
		}

		return result;
	}

	/**
	 * Log and throw null pointer exception.
	 *
	 * @param errorMessage
	 *            the error message
	 */
	private void logAndThrowNullPointerException(final String errorMessage) {

		LOGGER.error(errorMessage);
		// In the constructor this ends up in the catch block and is rethrown as
		// IllegalStateException.
		throw new NullPointerException(errorMessage);
	}
}
