/*
 * RegexValidator checks a field value's string form against a regex and treats the empty string as
 * valid.
 */
package rs.rensania.pezar.custom.validator;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationObject;

/**
 * Regex validator class which ensures that a non-empty string matches a given regex
 *
 */
public class RegexValidator extends Validator {
    private String validationRegex;

    RegexValidator(String regex) {
        this.validationRegex = regex;
    }

    public static RegexValidator create(String regex) {
        return new RegexValidator(regex);
    }

    @Override
    protected ValidationEvent validate(ValidationObject param) {
        // An empty value passes, leaving emptiness to RequiredValidator. matches needs the whole
        // string to match, so "12a" fails "\d+".
        if (!param.getNewValue().toString().equals("") && !param.getNewValue().toString().matches(validationRegex))
            return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
        else return ValidationEvent.OK;
    }
}
