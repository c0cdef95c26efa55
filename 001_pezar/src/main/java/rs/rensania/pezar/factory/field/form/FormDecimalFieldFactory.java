/*
 * Builds decimal form fields as JideFX NumberFields that parse to BigDecimal and keeps each bound
 * string property in step. createControl sets the format, alignment, pattern verifiers and
 * validators, and hands bind and unbind callbacks to the FormFieldController. Bind installs a
 * string converter and loads the property's text into the field. It then listens for value changes
 * and writes each new number back as its toString text. Unbind removes that listener. A validation
 * pattern installs the check on the fly, and a required field installs it on demand; both use the
 * same check.
 */
package rs.rensania.pezar.factory.field.form;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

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

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormDecimalFieldFactory implements FormFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }

        return "decimal".equals(type);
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

        NumberField nf = new NumberField();
        nf.setNumberType(NumberField.NumberType.Normal);
        // If the descriptor gives a format, it replaces the field's own format. In both cases
        // parsing is switched to BigDecimal, so parsed values keep their exact decimal digits.
        if (!StringUtils.isEmpty(d.getFormat())) {
            DecimalFormat df = new DecimalFormat(d.getFormat());
            df.setParseBigDecimal(true);
            nf.setDecimalFormat(df);
        } else {
            nf.getDecimalFormat().setParseBigDecimal(true);
        }
        // The field starts at zero so it shows a number before any bind. Bind replaces this only
        // when the property is non-null.
        nf.setValue(new BigDecimal(0));

        nf.setAlignment(Pos.BASELINE_RIGHT);
        nf.setSpinnersVisible(false);
        // Verifier stored under "n". It accepts a lone minus sign so a negative number can be
        // started, and otherwise any text Integer.parseInt accepts. For example, "-12" passes, but
        // "1.5" and "3000000000" fail.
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
        // Verifier stored under "f". It accepts only integers above zero, so "5" passes while "0",
        // "-1" and "" fail.
        nf.getPatternVerifiers().put("f", new PatternVerifier<String>() {
            @Override
            public Boolean call(String param) {
                try {
                    int f = Integer.parseInt(param);
                    if (f > 0) {
                        return true;
                    }
                    return false;

                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });

        FormFieldController c = new FormFieldController( nf );
        c.setBind(p -> bind(nf, p));
        c.setUnBind(p -> unBind(nf));

        // A required field that also has a pattern gets two validators from the same descriptor.
        // Because of that, the zero check below also runs on the fly.
        if(!StringUtils.isEmpty(d.getValidationPattern())){
            ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_FLY);
        }

        if(d.isRequired()){
            ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_DEMAND);
        }

        return c;
    }

    private Validator createValidator(final EFormDescriptor.EFormFieldDescriptor d){
        return new Validator() {
            @Override
            public ValidationEvent call(ValidationObject param) {
                // The cast holds because these validators are only installed on NumberFields
                // created above.
                NumberField nf = (NumberField) param.getSource();
                BigDecimal value = null;
                try {
                    // The cast holds because createControl makes every format parse to BigDecimal.
                    value = (BigDecimal) nf.getDecimalFormat().parse((String) param.getNewValue());

                    // For a required field, zero counts as empty. compareTo makes both 0 and 0.00
                    // fail; BigDecimal.equals would treat them as different because their scales
                    // differ.
                    if(d.isRequired() && value.compareTo(BigDecimal.ZERO) == 0) {
                        return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                    }

                    // The pattern is matched against BigDecimal.toString, not the displayed text.
                    // For example, "1,234" typed under format "#,##0" parses to 1234 and is
                    // matched as "1234".
                    if(!StringUtils.isEmpty(d.getValidationPattern())){
                        if(!value.toString().matches(d.getValidationPattern())){
                            return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                        }
                    }

                } catch (ParseException e) {
                    // Text that does not parse, including empty text, fails even when the field is
                    // optional.
                    return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                }

                return ValidationEvent.OK;
            }
        };
    }

    private void bind(NumberField nf, StringProperty prop){
        // Display formats the number's double value with the field's current format. Text that
        // fails to parse becomes zero instead of raising an error.
        nf.setStringConverter(new StringConverter<Number>() {
            @Override
            public String toString(Number object) {
                return nf.getDecimalFormat().format(object.doubleValue());
            }

            @Override
            public Number fromString(String string) {
                try {
                    return nf.getDecimalFormat().parse(string);
                } catch (ParseException e) {
                    return BigDecimal.ZERO;
                }
            }
        });

        // The property holds Number.toString() text, so it is read back as such, not in the
        // display format.
        String value = prop.getValue();
        // A null property keeps the starting zero. Text that BigDecimal cannot read, such as "1,5"
        // or "abc", sets the field to zero.
        if (value != null) {
            try {
                nf.setValue(new BigDecimal(value));
            } catch (NumberFormatException e) {
                nf.setValue(BigDecimal.ZERO);
            }
        }

        ChangeListener<Number> changeListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                prop.setValue(newValue.toString());
            }
        };
        // Kept on the field itself, because this factory builds every decimal field.
        nf.getProperties().put("changeListener", changeListener);
        // The listener is attached after the initial load, so loading does not write back. A
        // property holding "abc" therefore keeps that text even though the field shows zero.
        nf.valueProperty().addListener(changeListener);
    }

    private void unBind(NumberField nf){
        // This takes the stored listener out of the field's properties, so a later bind can store
        // a new one under the same key.
        nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
    }
}
