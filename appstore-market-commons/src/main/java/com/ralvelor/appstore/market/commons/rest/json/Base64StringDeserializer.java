/*
 * Jackson deserializer that decodes a Base64 JSON string into a byte array, bound as a Guice
 * singleton with no state of its own.
 */
package com.ralvelor.appstore.market.commons.rest.json;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.google.inject.Singleton;

import java.io.IOException;

@Singleton
public class Base64StringDeserializer extends StdDeserializer<byte[]> {

    public Base64StringDeserializer() {
        super(byte[].class);
    }

    @Override
    public byte[] deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException {
        // Jackson does the decoding with the MIME_NO_LINEFEEDS variant, which uses the standard
        // alphabet with padding and no line breaks.
        return jsonParser.getBinaryValue(Base64Variants.MIME_NO_LINEFEEDS);
    }

}
