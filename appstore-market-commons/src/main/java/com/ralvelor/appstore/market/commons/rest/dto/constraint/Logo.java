package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * A logo: a PNG image of at most 2 MB, at least 512 pixels high, whose height/width ratio lies in
 * aspectRatioRange.
 */
@Documented
@Constraint(validatedBy = LogoValidator.class)
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Logo {

    String message() default "is not a valid logo";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /** The lowest and highest height/width ratio; square by default. */
    float[] aspectRatioRange() default { 1f, 1f };
}
