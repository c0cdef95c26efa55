/*
 * RequiredValidator rejects a missing value.
 */
package rs.rensania.pezar.custom.validator;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationObject;

public class RequiredValidator extends Validator {
    @Override
    protected ValidationEvent validate(ValidationObject param) {
        // Null fails and an empty String fails. Non-String values such as 0, and a String of only
        // spaces, pass.
        if (param.getNewValue() == null)
            return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
        else if (param.getNewValue() instanceof  String && param.getNewValue().equals(""))
            return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
        else return ValidationEvent.OK;
    }
}
