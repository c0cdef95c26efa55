/*
 * Builds integer form fields as JideFX NumberFields of integer type and ties each one to a string
 * property holding the number's decimal text. createControl sets a zero start value, a verifier,
 * right alignment and, for required fields, validators. Binding is left to the FormFieldController
 * callbacks. Bind installs a converter, loads the property, then listens for value changes; unbind
 * removes that listener. The display format is ignored, and only one value per field is supported.
 */
package rs.rensania.pezar.factory.field.form;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import jidefx.scene.control.field.NumberField;
import jidefx.scene.control.field.verifier.PatternVerifier;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormIntegerFieldFactory implements FormFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }

        return "integer".equals(type);
    }

    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        return true;
    }

    @Override
    public boolean supportsMultipleValues() {
        return false;
    }

    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        NumberField nf = new NumberField(NumberField.NumberType.Integer);
        // The field starts at zero, and bind keeps this value when the property is null.
        nf.setValue(new Integer(0));
        // Verifier stored under "n". It accepts a lone minus sign so a negative number can be
        // started, and otherwise any text within int range. For example, "-7" passes, but
        // "2147483648" and "1e3" fail.
        nf.getPatternVerifiers().put("n", new PatternVerifier<String>() {
            @Override
            public Boolean call(String param) {
                try {
                    if ("-".equals(param)) {
                        return true;
                    }
                    Integer.parseInt(param);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
        nf.setAlignment(Pos.BASELINE_RIGHT);

        FormFieldController c = new FormFieldController( nf );
        c.setBind(p -> bind(nf, p));
        c.setUnBind(p -> unBind(nf));

        // A required field gets the same check twice, once for each mode, so zero or empty input
        // is flagged both while typing and when validation is requested.
        if(d.isRequired()){
            ValidationUtils.install(nf, createValidator(), ValidationMode.ON_DEMAND);
            ValidationUtils.install(nf, createValidator(), ValidationMode.ON_FLY);
        }

        return c;
    }

    private Validator createValidator(){
        return new Validator() {
            @Override
            public ValidationEvent call(ValidationObject vo) {
                // The check compares the new value's text: "" and "0" fail, while values such as
                // "-3" or "15" pass. A null new value throws NullPointerException here.
                if(vo.getNewValue().toString().equals("") || vo.getNewValue().toString().equals("0")) {
                    return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                }
                return ValidationEvent.OK;
            }
        };
    }

    private void bind(NumberField nf, StringProperty prop){
        // The converter shows the plain toString with no grouping. Text that Integer.parseInt
        // rejects, such as "12a", becomes 0.
        nf.setStringConverter(new StringConverter<Number>() {
            @Override
            public String toString(Number object) {
                return object.toString();
            }

            @Override
            public Number fromString(String string) {
                try {
                    return new Integer(Integer.parseInt(string));
                } catch (NumberFormatException e) {
                    return new Integer(0);
                }
            }
        });

        String value = prop.getValue();
        // A null property keeps the starting zero. Text such as "4.5" or "abc" sets the field to
        // zero but leaves the property unchanged, because the listener is only attached
        // afterwards.
        if (value != null) {
            try {
                nf.setValue(new Integer(Integer.parseInt(value)));
            } catch (NumberFormatException e) {
                nf.setValue(new Integer(0));
            }
        }

        ChangeListener<Number> changeListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Stores the number's own text, so 42 becomes "42", which is the same form bind
                // reads back.
                prop.setValue(newValue.toString());
            }
        };
        // Kept on the field itself, because this factory builds every integer field.
        nf.getProperties().put("changeListener", changeListener);
        nf.valueProperty().addListener(changeListener);
    }

    /**
     * Removes the listener of the field's own bind.
     */
    private void unBind(NumberField nf){
        // Removing the entry, and not just the listener, leaves the key free for the listener the
        // next bind stores.
        nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
    }
}
