/*
 * CustomValidator adapts any callback to the Validator base, returning whatever result the
 * callback gives, unchanged.
 */
package rs.rensania.pezar.custom.validator;

import javafx.util.Callback;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationObject;

public class CustomValidator extends Validator {

    private Callback<ValidationObject, ValidationEvent> callback;

    public CustomValidator(Callback<ValidationObject, ValidationEvent> callback) {
        this.callback = callback;
    }

    @Override
    protected ValidationEvent validate(ValidationObject param) {
        return this.callback.call(param);
    }
}
