/*
 * Validator is the base class whose jidefx call simply forwards to the protected validate that
 * each subclass implements.
 */
package rs.rensania.pezar.custom.validator;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationObject;

public abstract class Validator implements jidefx.scene.control.validation.Validator {
    @Override
    public ValidationEvent call(ValidationObject param) {
        return validate(param);
    }

    protected abstract ValidationEvent validate(ValidationObject param);
}
