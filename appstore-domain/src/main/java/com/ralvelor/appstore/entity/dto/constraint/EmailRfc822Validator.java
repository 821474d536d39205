/*
 * Bean Validation check for the EmailRfc822 constraint: a string passes only if it is non-null and
 * javax.mail can parse and validate it as an internet address; initialize keeps no state.
 */
package com.ralvelor.appstore.entity.dto.constraint;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class EmailRfc822Validator implements ConstraintValidator<EmailRfc822, String> {

    @Override
    public void initialize(EmailRfc822 constraintAnnotation) {}

    @Override
    public boolean isValid(String emailAddress, ConstraintValidatorContext context) {
        
        // Null counts as invalid, so a field carrying this constraint is in effect also required.
        if(emailAddress == null){
            return false;
        }
        
        boolean isEmailAddressValid;
        try {
            new InternetAddress(emailAddress).validate();
            isEmailAddressValid = true;
        } catch (AddressException ex) {
            isEmailAddressValid = false;
        }
       
        return isEmailAddressValid;
    }

}
