/*
 * Creates passwords of a fixed length by drawing from a fixed character set through the injected
 * IRandomStringGenerator.
 */
package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class PasswordGenerator {
    private static final int LENGTH_OF_PASSWORD = 16;
    /**
     * Every character of a generated password comes from this set, so changing it changes the
     * alphabet of all later passwords.
     */
    private static final String PASSWORD_CHARACTERS = "abcdefghjkmnpqrstuvwxyz!%$/123456789";

    private final IRandomStringGenerator randomStringGenerator;

    @Inject
    public PasswordGenerator(IRandomStringGenerator randomStringGenerator) {
        this.randomStringGenerator = randomStringGenerator;
    }

    public String generate() {
        return randomStringGenerator.randomString(LENGTH_OF_PASSWORD, PASSWORD_CHARACTERS);
    }
}
