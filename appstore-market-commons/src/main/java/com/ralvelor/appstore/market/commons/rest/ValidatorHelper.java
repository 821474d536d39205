/*
 * Holds one shared bean validation Validator and logs constraint violations at error level.
 * logViolations writes one line naming the parameter index and argument, then one line per
 * violation made of its dotted property path, its message and, when present, the invalid value.
 */
package com.ralvelor.appstore.market.commons.rest;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for JSR 303 bean validation.
 */
public class ValidatorHelper {

    private static final Logger LOGGER               = LoggerFactory.getLogger( ValidatorHelper.class );

    /**
     * Built once when the class loads, so a failure in setting up the factory surfaces as a class
     * initialization error.
     */
    public static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    private ValidatorHelper() {
    }

    /**
     * Logs JSR 303 bean validation errors to logger with error level.
     * @param parameterIndex the parameter index
     * @param argument the object which is validated
     * @param violations the constraint violations
     */
    public static <T> void logViolations( final int parameterIndex, final T argument, final Set<ConstraintViolation<T>> violations ) {
        LOGGER.error( "Constraint violation(s) of parameter with index {}: {}", parameterIndex, argument );
        for ( final ConstraintViolation<T> violation: violations ) {
            LOGGER.error( "{}: {}{}", propertyPathToString(violation.getPropertyPath() ), violation.getMessage(),
                    getInvalidValue( violation.getInvalidValue() ) );
        }
    }

    /**
     * Joins node names with dots, so nodes address then zip give "address.zip"; a path with no
     * nodes gives "".
     */
    private static String propertyPathToString( final Path propertyPath ) {
        final StringBuilder sb = new StringBuilder();
        for ( final Path.Node n: propertyPath ) {
            if ( sb.length() > 0 ) {
                sb.append( "." );
            }
            sb.append( n.getName() );
        }
        return sb.toString();
    }

    /**
     * Yields ": " plus the value so the line reads "path: message: value", or "" for null so no
     * trailing separator appears.
     */
    private static String getInvalidValue( final Object invalidValue ) {
        return ( invalidValue == null ) ? "" : ": " + invalidValue.toString();
    }
}
