/*
 * Bean Validation calls initialize once to read the annotation's bounds into fields, then isValid
 * for each value.
 */
package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class MandatoryIntegerInRangeValidator implements ConstraintValidator<MandatoryIntegerInRange, Integer> {

    private int min;
    private int max;

    @Override
    public void initialize(MandatoryIntegerInRange constraintAnnotation) {
        // The bounds are stored so that isValid does not read the annotation on every call.
        min = constraintAnnotation.min();
        max = constraintAnnotation.max();
    }

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        // Both ends are inclusive and null fails. For example, with min 1 and max 5, the values 1
        // and 5 pass while 0, 6 and null fail.
        return value != null && value >= min && value <= max;
    }
}
