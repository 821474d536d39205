package com.ralvelor.appstore.market.commons.rest.aop.validation;

import com.ralvelor.appstore.market.commons.rest.ValidatorHelper;
import com.ralvelor.appstore.market.commons.rest.exception.ErrorDetails;
import com.ralvelor.appstore.market.commons.rest.exception.InvalidDataException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Valid;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Validating method interceptor.
 * <p>
 * Method parameters that are annotated with {@link Valid} are validated. Validation errors are associated to fields. In
 * case at least one constraint violation exists, an {@link InvalidDataException} is thrown and {@link ErrorDetails}
 * about the violations are attached.
 */
public class ValidationInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(final MethodInvocation invocation) throws Throwable {

        final Method method = invocation.getMethod();

        final Object[] arguments = invocation.getArguments();
        final Annotation[][] parameterAnnotations = method.getParameterAnnotations();

        // for each method parameter that is annotated with @Valid validate the object and upon finding
        // constraint violations gather the affected fields
        List<String> invalidFields = null;
        // Indexes both arrays with the same i, so arguments[i] is always paired with the
        // annotations of the same declared parameter; both arrays have one entry per parameter.
        for (int i = 0; i < parameterAnnotations.length; i++) {
            final Annotation[] parameterAnnotation = parameterAnnotations[i];

            final Object argument = arguments[i];
            // A null @Valid argument, such as an empty request body, is invalid data as a whole.
            if (argument == null && isValidationAnnotationPresent(parameterAnnotation)) {
                invalidFields = invalidFields == null ? new ArrayList<>() : invalidFields;
                continue;
            }
            // validate
            final Set<ConstraintViolation<Object>> violations = getViolationsOfParameter(argument, parameterAnnotation);

            // Every parameter is validated before anything is thrown, so the error lists the
            // invalid fields of all @Valid arguments, not just the first failing one.
            if (!violations.isEmpty()) {
                // collect invalid fields to be included in error result
                ValidatorHelper.logViolations(i, argument, violations);
                // A set removes duplicate paths within one parameter, but the list keeps them
                // across parameters. If two arguments both fail on "name", it appears twice.
                final Set<String> invalidFieldsForParameter = mapViolationsToFieldNames(violations);
                // invalidFields stays null until the first violation. The null check below is what
                // decides whether to throw, so no empty list may be created up front.
                if (invalidFields == null) {
                    invalidFields = new ArrayList<>(invalidFieldsForParameter);
                } else {
                    invalidFields.addAll(invalidFieldsForParameter);
                }
            }
        }

        // When any @Valid argument fails, invocation.proceed() is never called and the target
        // method does not run.
        if (invalidFields != null) {
            // in case of constraint violations throw an invalid data exception including the invalid fields
            final ErrorDetails errorDetails = ErrorDetails.newInvalidDataInstance(invalidFields);
            throw new InvalidDataException(errorDetails);
        } else {
            // no constraint violations - continue as usual
            return invocation.proceed();
        }
    }

    /**
     * Gets the constraint violations of the parameter by applying validation in case annotation {@link Valid} was
     * applied.
     * 
     * @param argument
     *            the object to be validated
     * @param parameterAnnotation
     *            the annotation on the parameter
     * @return the constraint violations of the argument parameter
     */
    private Set<ConstraintViolation<Object>> getViolationsOfParameter(final Object argument,
            final Annotation[] parameterAnnotation) {
        if (!isValidationAnnotationPresent(parameterAnnotation)) {
            // parameter is not annotated with @Valid - no need to do anything
            return Collections.emptySet();
        }

        // parameter is annotated with @Valid - trigger validation
        return ValidatorHelper.VALIDATOR.validate(argument);
    }

    /**
     * Maps the {@link ConstraintViolation}s to their respective property paths.
     * 
     * @param violations
     *            the set of validation errors
     * @return a set containing the property paths that are affected by the validation errors
     */
    private Set<String> mapViolationsToFieldNames(final Set<ConstraintViolation<Object>> violations) {
        // The path text is relative to the validated argument, e.g. "appName", or
        // "application.appName" for a nested property.
        return violations.stream().map(violation -> violation.getPropertyPath().toString()).collect(Collectors.toSet());
    }

    /**
     * Checks whether a parameter is marked with annotation {@link Valid}.
     * 
     * @param parameterAnnotation
     *            the annotation of the parameter
     * @return {@literal true} in case the annotation is present. {@literal false} otherwise.
     */
    private boolean isValidationAnnotationPresent(final Annotation[] parameterAnnotation) {
        // The annotation type is compared by equality, so only javax.validation.Valid itself
        // counts.
        return Arrays.stream(parameterAnnotation).anyMatch(a -> a.annotationType().equals(Valid.class));
    }

}
