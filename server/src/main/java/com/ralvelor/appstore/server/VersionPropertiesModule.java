package com.ralvelor.appstore.server;

import com.ralvelor.appstore.commons.guice.AbstractGuiceModuleWithPropertyBinding;

/**
 * Binds version, buildNumber and buildTime of the build's version.properties.
 */
public class VersionPropertiesModule extends AbstractGuiceModuleWithPropertyBinding {
}
