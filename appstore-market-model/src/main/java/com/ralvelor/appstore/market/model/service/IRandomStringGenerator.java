/*
 * Produces random strings of a given length, as digits only or from given characters.
 */
package com.ralvelor.appstore.market.model.service;

public interface IRandomStringGenerator {
    String numericString(int length);

    String randomString(int length, String allowedCharacters);
}
