/*
 * A Jackson deserializer for Integer fields that accepts a number or a numeric string, such as 42
 * or " 42 ". On any other input it logs the raw value and throws InvalidDataException, whose
 * ErrorDetails name the offending field.
 */
package com.ralvelor.appstore.market.commons.rest.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.inject.Singleton;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;

import java.io.IOException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a decimal integer given as a JSON number or string; anything else throws an
 * InvalidDataException naming the field, so the request is answered with 422 and those details.
 */
@Singleton
public class IntegerDeserializer extends StdDeserializer<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IntegerDeserializer.class);

    public IntegerDeserializer() {
        super(Integer.class);
    }

    @Override
    public Integer deserialize(final JsonParser jsonParser, final DeserializationContext ctxt) throws IOException {
        // getValueAsString returns the text of a string or number token, and null for tokens that
        // have no scalar text.
        final String value = jsonParser.getValueAsString();
        try {
            // trim lets surrounding spaces through. For example, " 42 " gives 42, while "4.2",
            // "abc" or a value beyond the int range throws NumberFormatException.
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            LOGGER.error("invalid integer: {}", value);
            // The current name in the parsing context is the JSON field being read, and it becomes
            // the one entry of invalidFields.
            final String fieldName = jsonParser.getParsingContext().getCurrentName();
            throw new InvalidDataException(ErrorDetails.newInvalidDataInstance(Collections.singletonList(fieldName)));
        }
    }
}
