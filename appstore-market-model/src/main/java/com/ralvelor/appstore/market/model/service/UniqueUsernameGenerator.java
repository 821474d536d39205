package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ralvelor.appstore.repository.UsernameRepository;

/**
 * Creates a unique username for accounts that has nothing to do with their name (first name or surname).
 */
@Singleton
public class UniqueUsernameGenerator {
    /**
     * The username must be unique. Numeric strings with a length of 10 give 10^10 different usernames.
     * If there is a conflict, a new number is taken. The length is kept short enough to be written down.
     */
    private static final int LENGTH_OF_USERNAME = 10;

    private final IRandomStringGenerator randomStringGenerator;

    @Inject
    public UniqueUsernameGenerator(IRandomStringGenerator randomStringGenerator) {
        this.randomStringGenerator = randomStringGenerator;
    }

    /**
     * Generates a random number as string and uniquely checks it (repository request).
     *
     * @param usernameRepository repository to uniquely generate usernames for
     * @return a generated unique username
     */
    public String generate(UsernameRepository<?> usernameRepository) {
        String username;

        // Uniqueness is checked only against the repository passed in. The same string can be
        // returned for different repositories. There are 10^10 possible values and no cap on
        // retries.
        do {
            username = randomStringGenerator.numericString(LENGTH_OF_USERNAME);
        } while (usernameRepository.existsWithUsername(username));

        return username;
    }
}
