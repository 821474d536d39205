/*
 * Bean Validation check for the Logo constraint on byte arrays. initialize reads the annotation's
 * aspect ratio range once per validator instance, and isValid relies on those two fields. isValid
 * accepts only bytes that start with the PNG signature, are at most 2 MB, can be decoded by
 * ImageIO, have a height-to-width ratio inside that range, and are at least 512 pixels high.
 */
package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoValidator implements ConstraintValidator<Logo, byte[]> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogoValidator.class);
    /**
     * The eight-byte PNG file signature, which isPng compares against the start of the input.
     */
    private static final byte[] PNG_HEADER = new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final int MAX_SIZE_IN_BYTES = 1024 * 1024 * 2; // A logo image must not be larger than 2 MB
    /**
     * This minimum applies only to height, so width is limited only through the aspect ratio.
     */
    private static final int MIN_SIZE_IN_PIXELS = 512;

    private float minAspectRatio;
    private float maxAspectRatio;

    @Override
    public void initialize(Logo constraintAnnotation) {
        float[] aspectRatioRange = constraintAnnotation.aspectRatioRange();
        if (aspectRatioRange == null) {
            throw new IllegalArgumentException("aspectRatioRange must not be null");
        }
        if (aspectRatioRange.length != 2) {
            throw new IllegalArgumentException("length of aspectRatioRange must be 2");
        }
        // Taking min and max lets the annotation list the bounds in either order, so {1.5, 0.5}
        // becomes a range of 0.5 to 1.5.
        minAspectRatio = Math.min(aspectRatioRange[0], aspectRatioRange[1]);
        maxAspectRatio = Math.max(aspectRatioRange[0], aspectRatioRange[1]);
    }

    @Override
    public boolean isValid(byte[] bytes, ConstraintValidatorContext context) {
        // Null input or input shorter than the signature fails here, so bytes is non-null and long
        // enough for the steps below.
        if (!isPng(bytes)) {
            return false;
        }

        // check max size in bytes
        if (bytes.length > MAX_SIZE_IN_BYTES) {
            return false;
        }

        final BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            LOGGER.debug("failed to read bytes of image");
            return false;
        }

        final float height = image.getHeight();
        final float width = image.getWidth();

        // The ratio is height over width, so an image 1024 high and 512 wide gives 2.0. Float
        // operands avoid integer division.
        final float aspectRatio = height / width;

        return aspectRatio >= minAspectRatio
                && aspectRatio <= maxAspectRatio
                && height >= MIN_SIZE_IN_PIXELS;
    }

    /**
     * Returns false for null or too-short input. Otherwise it compares each signature byte in
     * order and stops at the first mismatch.
     */
    private boolean isPng(byte[] bytes) {
        if (bytes == null || bytes.length < PNG_HEADER.length) {
            return false;
        }
        for (int i = 0; i < PNG_HEADER.length; i++) {
            if (bytes[i] != PNG_HEADER[i]) {
                return false;
            }
        }
        return true;
    }
}
