/*
 * Checks how the REST DTOs are read from JSON and then validated. Hex, Base64 and numeric text are
 * converted while Jackson reads the object, and field rules are checked afterwards with the shared
 * bean validator. A value that cannot be converted at all fails during reading, with an
 * InvalidDataException naming the field. A value that converts but breaks a rule shows up as a
 * constraint violation; these are compared as a sorted set of property paths.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvelor.appstore.market.commons.rest.ValidatorHelper;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DtoValidationTest {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Returns a Base64 PNG of a blank RGB image of the given size, so logo checks can be driven by
     * its dimensions: 512 by 512 is accepted below, while 512 by 511 and 256 by 256 are refused.
     */
    private static String png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * numberOfKeys is inserted without quotes, so a caller sends a JSON string by quoting it
     * inside the argument and a JSON number by passing bare digits; the other four arguments
     * always end up as JSON strings.
     */
    private static String application(String preferredAid, String numberOfKeys, String isoFileId, String logo,
            String status) {
        return "{\"appName\": \"Ticket\", \"description\": \"tickets \", \"appProviderPersoEndpointUrl\": "
                + "\"https://provider.test/perso\", \"appProviderDeleteEndpointUrl\": \"https://provider.test/delete\", "
                + "\"preferredAid\": \"" + preferredAid + "\", \"numberOfKeys\": " + numberOfKeys + ", \"quotaLimit\": 512, "
                + "\"isoFileId\": \"" + isoFileId + "\", \"logo\": \"" + logo + "\", \"status\": \"" + status + "\"}";
    }

    /**
     * Sorting the property paths in a TreeSet makes toString give a stable alphabetical list such
     * as [isoFileId, logo, numberOfKeys, status], whatever order the validator reports them in.
     */
    private static <T> Set<String> invalidFields(T dto) {
        return ValidatorHelper.VALIDATOR.validate(dto).stream().map(violation -> violation.getPropertyPath().toString())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void applicationDataIsReadFromHexBase64AndDecimalTextAndChecked() throws Exception {
        ApplicationDto valid = OBJECT_MAPPER.readValue(application("3030aF", "\"5\"", "3f01", png(512, 512), "PUBLISHED"),
                ApplicationDto.class);
        assertEquals(Collections.emptySet(), invalidFields(valid));
        // The mixed-case hex text 3030aF is read as the integer 0x3030AF, and the quoted 5 above
        // becomes the int 5.
        assertEquals(Integer.valueOf(0x3030AF), valid.getPreferredAidAsInt());
        assertEquals(5, valid.getNumberOfKeys());

        // Four rules fail at once here while the aid 303030 passes, so one validation run reports
        // every broken field rather than stopping at the first.
        ApplicationDto invalid = OBJECT_MAPPER.readValue(application("303030", "15", "3fff", png(512, 511), "SOLD"),
                ApplicationDto.class);
        assertEquals("[isoFileId, logo, numberOfKeys, status]", invalidFields(invalid).toString());
        assertEquals("[logo]", invalidFields(OBJECT_MAPPER.readValue(
                application("303030", "5", "3f01", png(256, 256), "PUBLISHED"), ApplicationDto.class)).toString());
        assertEquals("[logo]", invalidFields(OBJECT_MAPPER.readValue(
                application("303030", "5", "3f01", "bm90IGEgcG5n", "PUBLISHED"), ApplicationDto.class)).toString());
    }

    @Test
    public void anAidOrIntegerThatCannotBeReadIsRefusedWithItsFieldName() throws Exception {
        assertRefused(application("30303", "5", "3f01", png(512, 512), "PUBLISHED"), "preferredAid");
        assertRefused(application("303030", "\"five\"", "3f01", png(512, 512), "PUBLISHED"), "numberOfKeys");
    }

    private static void assertRefused(String json, String field) throws Exception {
        try {
            OBJECT_MAPPER.readValue(json, ApplicationDto.class);
            // fail() throws an AssertionError, which is not a JsonMappingException, so a JSON that
            // is wrongly accepted ends the test here instead of being caught below.
            fail();
        } catch (JsonMappingException e) {
            InvalidDataException cause = (InvalidDataException) e.getCause();
            assertEquals(Collections.singletonList(field),
                    ((ErrorDetails) cause.getResponse().getEntity()).getInvalidFields());
        }
    }

    @Test
    public void theCardSpaceMustBeSetAndInItsRange() throws Exception {
        assertEquals("[availableCardSpaceInBytes]", invalidFields(
                OBJECT_MAPPER.readValue("{\"cardName\": \"City card\"}", CardIssuerCardDto.class)).toString());
        assertEquals("[availableCardSpaceInBytes]", invalidFields(OBJECT_MAPPER.readValue(
                "{\"cardName\": \"City card\", \"availableCardSpaceInBytes\": 8193}", CardIssuerCardDto.class)).toString());
        assertEquals("[]", invalidFields(OBJECT_MAPPER.readValue(
                "{\"cardName\": \"City card\", \"availableCardSpaceInBytes\": 128}", CardIssuerCardDto.class)).toString());
    }
}
