/*
 * Jackson deserializer that turns a JSON AID, given as a six-digit hex string, into its Integer
 * value. Any string that does not match is logged and rejected with an InvalidDataException whose
 * error details name the JSON field being read. It is bound as a Guice singleton and keeps no
 * state between calls.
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
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class AidDeserializer extends StdDeserializer<Integer> {

    private static final Logger LOGGER = LoggerFactory.getLogger(AidDeserializer.class);

    /**
     * Three hex pairs, checked with matches(), accept exactly six hex digits in upper or lower
     * case.
     */
    private static final Pattern AID_AS_HEX_MATCHER = Pattern.compile("([0-9a-fA-F][0-9a-fA-F]){3}");
    private static final int RADIX_HEX = 16;

    public AidDeserializer() {
        super(Integer.class);
    }

    @Override
    public Integer deserialize(final JsonParser jsonParser,
                               final DeserializationContext ctxt) throws IOException {
        final String value = jsonParser.getValueAsString(); // get AID as hex string, e.g. "303030"
        if (AID_AS_HEX_MATCHER.matcher(value).matches()) {
            // Six hex digits are at most FFFFFF, which is 16777215 and fits in an int. For
            // example, "303030" parses to 3158064.
            return Integer.parseInt(value, RADIX_HEX); // parse hex string to int
        } else {
            LOGGER.error("invalid aid (must be hex string of 6 digits): {}", value);
            // The current field name from the parsing context tells the client which property held
            // the bad value.
            final String fieldName = jsonParser.getParsingContext().getCurrentName();
            final ErrorDetails errorDetails = ErrorDetails.newInvalidDataInstance(Collections.singletonList(fieldName));
            throw new InvalidDataException(errorDetails);
        }
    }
}
