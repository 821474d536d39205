/*
 * Creates a User whose password is stored only as a PBKDF2-HMAC-SHA256 hash. Each call draws a
 * fresh 16-byte random salt and derives a 256-bit key over 10,000 iterations. The hash and salt
 * (both Base64) and the iteration count all go to User.newInstance, so a later check can repeat
 * the same derivation.
 */
package com.ralvelor.appstore.market.model.service;

import com.ralvelor.appstore.entity.User;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Builds the user of an account from its password: the password is kept only as a salted,
 * iterated PBKDF2 hash.
 */
final class UserBuilder {

    private static final int ITERATIONS = 10_000;
    private static final int SALT_LENGTH_IN_BYTES = 16;
    private static final int HASH_LENGTH_IN_BITS = 256;
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private UserBuilder() {
    }

    static User newInstance(String username, String password) {
        final byte[] salt = new byte[SALT_LENGTH_IN_BYTES];
        SECURE_RANDOM.nextBytes(salt);
        try {
            final byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, HASH_LENGTH_IN_BITS))
                    .getEncoded();
            final Base64.Encoder encoder = Base64.getEncoder();
            return User.newInstance(username, encoder.encodeToString(hash), encoder.encodeToString(salt), ITERATIONS);
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key spec is a setup fault, not a user error, so it
            // is rethrown unchecked.
            throw new IllegalStateException("failed to hash the password", e);
        }
    }
}
