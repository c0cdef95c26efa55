/*
 * Builds a free-text input for string fields that have no display format, and wraps it in a
 * FormFieldController whose bind and unbind callbacks link the field's value to a form property in
 * both directions. A single pattern group whose verifier always accepts lets the formatted field
 * take any text. Optional validators enforce required input and the descriptor's validation
 * pattern.
 */
package rs.rensania.pezar.factory.field.form;

import javafx.beans.property.StringProperty;
import javafx.util.Callback;
import javafx.util.StringConverter;

import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormTextFieldFactory implements FormFieldFactory {




    @Override
    public boolean supportsType(String type) {
        if(type == null) {
            return false;
        }
        return "string".equals(type);
    }




    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        // Returns true only for a null or empty format, so string fields with any format are left
        // to the regex and mask factories.
        return StringUtils.isEmpty(displayFormat);
    }




    @Override
    public boolean supportsMultipleValues() {
        return false;
    }




    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        FormattedTextField<String> ftf = new FormattedTextField<>();
        // The whole input is one group named "p", and its verifier accepts every string, so the
        // formatted field puts no structure on what is typed.
        ftf.setPattern("p");
        ftf.getPatternVerifiers().put("p", new Callback<String, Boolean>() {
            @Override
            public Boolean call(String param) {
                return true;
            }
        });

        FormFieldController c = new FormFieldController(ftf);
        c.setBind(p -> bind(ftf, p));
        c.setUnBind(p -> unBind(ftf, p));

        // The pattern check runs on every edit. Required fields also get an on-demand validator,
        // so explicitly triggered checks catch empty input.
        if(!StringUtils.isEmpty(d.getValidationPattern())) {
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
        }

        if(d.isRequired()) {
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_DEMAND);
        }

        return c;
    }




    /**
     * A null or empty value fails only for required fields. A non-empty value must fully match the
     * validation pattern when one is set, so pattern "[a-z]+" accepts "abc" but rejects "abc1".
     */
    private Validator createValidator(EFormDescriptor.EFormFieldDescriptor d) {
        return new Validator() {
            @Override
            public ValidationEvent call(ValidationObject vo) {

                // if required and there was no value inserted
                if(d.isRequired() && StringUtils.isEmpty((String) vo.getNewValue())) {
                    return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                }

                // is pattern valid? an empty value of an optional field has nothing to match
                if(!StringUtils.isEmpty(d.getValidationPattern()) && !StringUtils.isEmpty((String) vo.getNewValue()) &&
                        !((String) vo.getNewValue()).matches(d.getValidationPattern())) {
                    return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                }

                return ValidationEvent.OK;
            }
        };
    }




    private void bind(FormattedTextField<String> ftf, StringProperty prop) {

        // In both directions null converts to an empty string, so a conversion never produces
        // null.
        ftf.setStringConverter(new StringConverter<String>() {

            @Override
            public String toString(String object) {
                if(object == null) return new String();
                return new String(object);
            }




            @Override
            public String fromString(String string) {
                if(string == null) return new String();
                return new String(string);
            }
        });

        // Unlike the regex factory, an empty property value is kept as it is. bindBidirectional
        // first copies the property into the field's value and then keeps the two in sync.
        ftf.valueProperty().bindBidirectional(prop);
    }




    private void unBind(FormattedTextField<String> ftf, StringProperty prop) {
        ftf.valueProperty().unbindBidirectional(prop);
    }
}
