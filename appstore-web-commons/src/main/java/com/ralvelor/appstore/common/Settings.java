package com.ralvelor.appstore.common;

/**
 * Settings of this machine: a Java system property, else the environment variable of the same name
 * in upper case with dots as underscores (appstore.db.url gives APPSTORE_DB_URL), else the default.
 */
public final class Settings {

    private Settings() {
    }

    public static String get(String name, String defaultValue) {
        final String property = System.getProperty(name);
        if (property != null) {
            return property;
        }
        final String environmentValue = System.getenv(name.toUpperCase().replace('.', '_'));
        return environmentValue != null ? environmentValue : defaultValue;
    }
}
