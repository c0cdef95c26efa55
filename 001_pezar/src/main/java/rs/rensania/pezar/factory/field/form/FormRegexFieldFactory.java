/*
 * Builds a formatted text input for string fields whose display format is a regex expression.
 * installVerifiers rewrites the format into a FormattedTextField pattern in which each embedded
 * regex is replaced by a key such as "regex0". Each key gets a verifier that checks the text typed
 * into that group. createControl also sets bind and unbind callbacks on the field's value,
 * installs a whole-value validator when a validation pattern is set or the field is required, and
 * on focus moves the caret to the next group.
 */
package rs.rensania.pezar.factory.field.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.util.StringConverter;

import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.field.verifier.PatternVerifier;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.factory.field.util.TextFieldFormatUtil;

public class FormRegexFieldFactory implements FormFieldFactory {


    /**
     * Checks one group of the formatted field against a single regex taken from the display
     * format.
     */
    private static class RegexPatternVerifier extends PatternVerifier<String> {
        private String pattern;



        private RegexPatternVerifier(String pattern) {
            // Every parenthesis is stripped, so "(ab)" becomes "ab". String.matches then requires
            // the group's whole text to match this pattern.
            this.pattern = pattern.replaceAll("\\(|\\)", "");
        }



        @Override
        public Boolean call(String param) {
            return param.matches(pattern);
        }
    }





    @Override
    public boolean supportsType(String type) {
        if(type == null) {
            return false;
        }
        return "string".equals(type);
    }




    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        if(displayFormat == null) {
            return false;
        }
        return TextFieldFormatUtil.isRegexExpression(displayFormat);
    }




    @Override
    public boolean supportsMultipleValues() {
        return false;
    }




    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        FormattedTextField<String> ftf = new FormattedTextField<>();

        installVerifiers(ftf, d.getFormat());

        FormFieldController c = new FormFieldController(ftf);
        c.setBind(p -> bind(ftf, p));
        c.setUnBind(p -> ftf.valueProperty().unbindBidirectional(p));

        if(!StringUtils.isEmpty(d.getValidationPattern())) {
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
        }

        if(d.isRequired()) {
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
            ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_DEMAND);
        }

        if(!StringUtils.isEmpty(d.getFormat())) {
            positionCarret(ftf, d.getFormat());
        }

        return c;
    }





    /**
     * A required field fails on null or empty text. Otherwise, when a validation pattern is set, a
     * non-empty value must match it in full, so pattern "[0-9]+" accepts "42" but rejects "42a".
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




    private static void bind(FormattedTextField<String> ftf, StringProperty prop) {

        ftf.setStringConverter(new StringConverter<String>() {

            @Override
            public String toString(String object) {
                // In both directions null converts to an empty string, so a conversion never
                // produces null.
                if(object == null) return new String();
                return new String(object);
            }




            @Override
            public String fromString(String string) {
                if(string == null) return new String();
                return new String(string);
            }
        });


        // An empty string in the property is turned into null before binding. bindBidirectional
        // copies the property's value into the field's value, so the field starts with no value
        // instead of an empty one.
        if(prop.getValue() != null && prop.getValue().equals("")) prop.setValue(null);
        ftf.valueProperty().bindBidirectional(prop);
    }




    public static void installVerifiers(FormattedTextField<String> field, String regexExpression) {
        String regex = TextFieldFormatUtil.getRegexFormat(regexExpression);
        List<String> patterns = TextFieldFormatUtil.getRegexPatterns(regexExpression);
        Map<String, RegexPatternVerifier> verifiers = new HashMap<>();

        for(int i = 0 ; i < patterns.size() ; i++) {
            // Each embedded regex found in the format is swapped for a key. For example, format
            // "A-B" with patterns ["A","B"] becomes "regex0-regex1". The key uses the pattern's
            // list index, so a pattern not found in the format leaves a gap in the numbering.
            // replace swaps every occurrence of the pattern.
            if(regex.contains(patterns.get(i))) {
                String patternKey = new StringBuilder("regex").append(i).toString();
                regex = regex.replace(patterns.get(i), patternKey);
                verifiers.put(patternKey, new RegexPatternVerifier(patterns.get(i)));
            }
        }

        // The map keys are exactly the names written into the pattern, so the pattern and the
        // verifiers must be set from the same loop.
        field.setPattern(regex);
        field.getPatternVerifiers().putAll(verifiers);
    }




    private void positionCarret(FormattedTextField<String> ftf, String displayFormat) {
        ftf.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {

                if(!newValue) return;

                String regex = TextFieldFormatUtil.getRegexFormat(displayFormat);
                // a format starting with a group leaves the caret where it is
                if(!regex.startsWith("(")) {
                    // The call to selectNextGroup is queued with runLater, so it runs on the FX
                    // thread after the current focus change has been handled.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            ftf.selectNextGroup();
                        }
                    });
                }
            }
        });
    }
}
