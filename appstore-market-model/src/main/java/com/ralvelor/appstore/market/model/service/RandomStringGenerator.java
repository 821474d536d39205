/*
 * Implements the random string contract with commons-lang3's RandomStringUtils, drawing randomness
 * from one SecureRandom.
 */
package com.ralvelor.appstore.market.model.service;

import com.google.inject.Singleton;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

@Singleton
public class RandomStringGenerator implements IRandomStringGenerator {
    /**
     * Static, so every instance and every call shares one SecureRandom.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Override
    public String numericString(int length) {
        // Start and end of 0 with letters false and numbers true yield digits only.
        return RandomStringUtils.random(length, 0, 0, false, true, null, SECURE_RANDOM);
    }

    @Override
    public String randomString(int length, String allowedCharacters) {
        // null allows any character, as with RandomStringUtils.random(int, String)
        final char[] chars = allowedCharacters == null ? null : allowedCharacters.toCharArray();
        // Passing chars.length as the end lets picks come from the whole given array.
        return RandomStringUtils.random(length, 0, chars == null ? 0 : chars.length, false, false, chars,
                SECURE_RANDOM);
    }
}
