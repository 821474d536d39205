/*
 * A Bean Validation constraint checked by MandatoryIntegerInRangeValidator. Unlike the
 * null-passing constraints beside it, a missing value fails.
 */
package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The integer is set and lies between min and max, both included.
 */
@Documented
@Constraint(validatedBy = MandatoryIntegerInRangeValidator.class)
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MandatoryIntegerInRange {

    String message() default "is not set or out of range";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // min and max have no defaults, so every use must set both; if min is greater than max, every
    // value fails.
    int min();

    int max();
}
