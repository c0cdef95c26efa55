/*
 * Builds "string" fields whose display format is a regex expression, as a FormattedTextField whose
 * groups are checked by regex verifiers. installVerifiers turns the format into a field pattern
 * with named groups and a verifier for each group. bind adds a string converter, two-way binds the
 * value to the property and installs the validators. Caret movement on focus is added only when a
 * format is present.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.StringProperty;
import javafx.util.StringConverter;

import jidefx.scene.control.field.FormattedTextField;
import jidefx.scene.control.field.verifier.PatternVerifier;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;
import rs.rensania.pezar.factory.field.util.TextFieldFormatUtil;

public class FormRegexFieldBuilder implements FormFieldControllerBuilder {

	@Override
	public boolean supportsType(String type) {
		// Null types are rejected before the comparison.
		if(type == null)
			return false;
		return "string".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String displayFormat) {
		if(displayFormat == null)
			return false;

		// The format counts only if TextFieldFormatUtil recognises it as a regex expression.
		return TextFieldFormatUtil.isRegexExpression(displayFormat);
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor d) {

		FormattedTextField<String> ftf = new FormattedTextField<>();
		// The field's pattern and verifiers come from the descriptor's format.
		installVerifiers(ftf, d.getFormat());
		FormFieldController c = new FormFieldController(ftf);

		c.setBind(p -> bind(ftf, p, d));
		// Unbinding detaches the field's value from the property.
		c.setUnBind(p -> ftf.valueProperty().unbindBidirectional(p));

		// Caret movement is added only for a non-empty format.
		if (!StringUtils.isEmpty(d.getFormat())) {
			positionCarret(ftf, d.getFormat());
		}

		return c;
	}


	private Validator createValidator(EFormFieldDescriptor d) {
		return new Validator() {

			@Override
			public ValidationEvent call(ValidationObject vo) {
				// A required field with a null or empty value fails at once.
				if (d.isRequired() && StringUtils.isEmpty((String) vo.getNewValue())) {
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				}

				// String.matches requires the whole value to match, not just a part of it. An empty
				// value of an optional field has nothing to match.
				if (!StringUtils.isEmpty(d.getValidationPattern()) && !StringUtils.isEmpty((String) vo.getNewValue())
						&& !((String) vo.getNewValue()).matches(d.getValidationPattern())) {
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				}

				// An optional empty value, or one that matches the pattern, passes.
				return ValidationEvent.OK;
			}

		};
	}

	private void bind(FormattedTextField<String> ftf, StringProperty prop, EFormFieldDescriptor d) {

		// The converter turns null into an empty string in both directions and returns a new
		// string otherwise.
		ftf.setStringConverter(new StringConverter<String>() {

			@Override
			public String toString(String object) {
				if (object == null) {
					return new String();
				}
				return new String(object);
			}

			@Override
			public String fromString(String string) {
				if (string == null) {
					return new String();
				}
				return new String(string);
			}
		});

		/* an empty value is stored as null */
		if (prop.getValue() != null && prop.getValue().equals("")) {
			// An empty string becomes null before binding.
			prop.setValue(null);
		}

		// The field's value takes the property's value when the two are bound.
		ftf.valueProperty().bindBidirectional(prop);

		if (!StringUtils.isEmpty(d.getValidationPattern())) {
			// A field with a validation pattern is checked on each edit.
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
		}

		if (d.isRequired()) {
			// Required fields get two checks: one on each edit and one when validation is
			// requested.
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_DEMAND);
		}
	}

	public static void installVerifiers(FormattedTextField<String> field, String regexExpression) {

		// Each pattern found in the format is replaced, everywhere it occurs, by a key built from
		// its index: with two patterns both present, the keys are "regex0" and "regex1". A pattern
		// not found keeps its index unused, and a repeated pattern is not found again after the
		// first replacement.
		String regex = TextFieldFormatUtil.getRegexFormat(regexExpression);
		List<String> patterns = TextFieldFormatUtil.getRegexPatterns(regexExpression);

		Map<String, RegexPatternVerifier> verifiers = new HashMap<>();
		for (int i = 0; i < patterns.size(); i++) {
			if (regex.contains(patterns.get(i))) {
				String patternKey = new StringBuilder("regex").append(i).toString();
				regex = regex.replace(patterns.get(i), patternKey);
				verifiers.put(patternKey, new RegexPatternVerifier(patterns.get(i)));
			}
		}

		field.setPattern(regex);
		// The verifiers are added to any the field already has.
		field.getPatternVerifiers().putAll(verifiers);
	}

	private static class RegexPatternVerifier extends PatternVerifier<String> {
		private String pattern;

		private RegexPatternVerifier(String pattern) {
			// All parentheses are removed, so "(\\d{2})" is stored as "\\d{2}".
			this.pattern = pattern.replaceAll("\\(|\\)", "");
		}

		@Override
		public Boolean call(String param) {
			// The whole group text must match the pattern, not just part of it.
			return param.matches(this.pattern);
		}

	}

	private void positionCarret(FormattedTextField<String> ftf, String displayFormat) {
		// The listener runs on every focus change, whether focus is gained or lost, and moves the
		// selection to the next group.
		ftf.focusedProperty().addListener((observable, oldValue, newValue) -> {
			ftf.selectNextGroup();
		});

	}

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		// Returns no children, so this builder is a leaf.
		return null;
	}
}
