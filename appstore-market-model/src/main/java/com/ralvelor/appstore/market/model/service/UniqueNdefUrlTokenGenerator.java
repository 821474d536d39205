package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.repository.CardIssuerRepository;

/**
 * Creates a unique NDEF-URL token for card issuers.
 */
@Singleton
public class UniqueNdefUrlTokenGenerator {
    /**
     * The token must be unique across all card issuers. To make guessing hard, a token with a set of 62
     * characters at length 20 is used, which gives 62^20 possible tokens. A token that already exists in the
     * repository is discarded and a new one is generated.
     */
    private static final int LENGTH_OF_TOKEN = 20;
    /*
     * Acts as basis for the characters of token generation.
     */
    private static final String TOKEN_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Supplies the random characters. This class only checks the result against the repository.
     */
    private final IRandomStringGenerator randomStringGenerator;
    private final CardIssuerRepository cardIssuerRepository;

    @Inject
    public UniqueNdefUrlTokenGenerator(IRandomStringGenerator randomStringGenerator, CardIssuerRepository cardIssuerRepository) {
        this.randomStringGenerator = randomStringGenerator;
        this.cardIssuerRepository = cardIssuerRepository;
    }

    /**
     * Generates a random token.
     *
     * @return a token that no card issuer has yet
     */
    public String generate() {
        String token;

        // Draws again until no card issuer holds the token. With 62^20 choices a repeat is rare,
        // but the loop has no upper bound on attempts.
        do {
            token = randomStringGenerator.randomString(LENGTH_OF_TOKEN, TOKEN_CHARACTERS);
        } while (cardIssuerRepository.existsWithNdefUrlToken(token));

        return token;
    }
}
