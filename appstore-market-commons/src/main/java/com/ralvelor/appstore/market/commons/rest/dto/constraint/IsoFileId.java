package com.ralvelor.appstore.market.commons.rest.dto.constraint;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * An ISO file id: four hex digits other than the reserved ones; null passes.
 */
@Documented
@Constraint(validatedBy = IsoFileIdValidator.class)
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface IsoFileId {

    String message() default "is not a valid ISO file id";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
