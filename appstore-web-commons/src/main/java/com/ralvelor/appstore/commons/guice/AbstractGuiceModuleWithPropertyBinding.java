/*
 * Loads each listed properties file from the classpath root during configure and binds every key
 * as a Guice @Named string constant, so subclasses inherit these bindings.
 */
package com.ralvelor.appstore.commons.guice;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public abstract class AbstractGuiceModuleWithPropertyBinding extends AbstractModule {

	private static final String[] PROPERTY_FILES = { "version.properties" };

	protected void configure() {

		for (final String propertyFile : PROPERTY_FILES) {

			bindPropertyFile(propertyFile);
		}
	}

	private void bindPropertyFile(final String propertyFile) {

		// The leading slash resolves the name from the classpath root regardless of the subclass's
		// package, and a file that is not found is skipped.
		final URL resource = getClass().getResource("/" + propertyFile);

		if (resource != null) {

			try (final InputStream propertiesFileStream = resource.openStream()) {

				final Properties properties = new Properties();
				properties.load(propertiesFileStream);
				Names.bindProperties(binder(), properties);

			} catch (final IOException e) {

				throw new IllegalStateException(e);
			}
		}
	}
}
