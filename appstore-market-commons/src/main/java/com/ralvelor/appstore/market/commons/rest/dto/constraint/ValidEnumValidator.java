/*
 * Collects the constant names of the annotated enum once in initialize, then accepts a string only
 * when it equals one of them.
 */
package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class ValidEnumValidator implements ConstraintValidator<ValidEnum, String> {

    private List<String> names;

    @Override
    public void initialize(ValidEnum constraintAnnotation) {
        // Enum::name gives the declared constant names, not any overridden toString text.
        names = Arrays.stream(constraintAnnotation.value().getEnumConstants()).map(Enum::name)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // List.contains uses equals, so the match is case-sensitive, as in "READY" versus "ready".
        // Null passes, so requiring a value is left to another constraint.
        return value == null || names.contains(value);
    }
}
