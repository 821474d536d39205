/*
 * Bean Validation constraint for fields, getters or parameters; the check itself lives in
 * EmailRfc822Validator, and the annotation supplies the default message plus the groups and
 * payload members the validation API requires.
 */
package com.ralvelor.appstore.entity.dto.constraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value is one email address in RFC 822 form; null is invalid.
 */
@Documented
@Constraint(validatedBy = EmailRfc822Validator.class)
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER })
@Retention(RetentionPolicy.RUNTIME)
public @interface EmailRfc822 {

    String message() default "is not a valid email address";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
