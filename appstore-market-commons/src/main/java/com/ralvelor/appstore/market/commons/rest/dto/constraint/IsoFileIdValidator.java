/*
 * Bean Validation check for the IsoFileId constraint on strings. A null value passes, and any
 * other value must be exactly four hex digits in either case and must not be one of four excluded
 * identifiers.
 */
package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class IsoFileIdValidator implements ConstraintValidator<IsoFileId, String> {

    /**
     * Two repetitions of a hex pair, checked with matches() against the whole string, accept
     * exactly four hex digits.
     */
    private static final Pattern PATTERN = Pattern.compile("([0-9a-fA-F][0-9a-fA-F]){2}");
    private static final List<String> EXCLUDED_VALUES = Arrays.asList("0000", "3F00", "3FFF", "FFFF");

    @Override
    public void initialize(IsoFileId constraintAnnotation) {
        // nothing to do
    }

    @Override
    public boolean isValid(String fileId, ConstraintValidatorContext context) {
        if (fileId == null) {
            return true;
        }
        if (fileId.isEmpty()) {
            return false;
        }
        if (!PATTERN.matcher(fileId).matches()) {
            return false;
        }
        // Upper-casing lets lowercase input such as "3fff" match the upper-case excluded list.
        return !EXCLUDED_VALUES.contains(fileId.toUpperCase());
    }

}
