/*
 * Builds form controllers for "string" descriptors that have no display format, each wrapping a
 * JideFX formatted text field whose single pattern token accepts any text. The controller's bind
 * and unbind callbacks close over that field and its descriptor. Binding installs a converter,
 * links the field value both ways to the given string property and adds validators chosen by the
 * descriptor's required flag and regex. Unbinding only removes the two-way link.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;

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

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormTextFieldBuilder implements FormFieldControllerBuilder {

	/**
	 * Only the exact, case-sensitive type "string" is accepted; null yields false.
	 */
	@Override
	public boolean supportsType(String type) {
		if (type == null) {
			return false;
		}
		return "string".equals(type);
	}

	/**
	 * Only a null or empty display format is accepted, so a field with any format is not built
	 * here.
	 */
	@Override
	public boolean suppportsDisplayFormat(String displayFormat) {
		return StringUtils.isEmpty(displayFormat);
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor d) {
		FormattedTextField<String> ftf = new FormattedTextField<>();
		// single pattern token that accepts any text
		ftf.setPattern("p");
		ftf.getPatternVerifiers().put("p", new Callback<String, Boolean>() {
			@Override
			public Boolean call(String param) {
				return true;
			}
		});

		FormFieldController c = new FormFieldController(ftf);
		c.setBind(p -> this.bind(ftf, p, d));
		c.setUnBind(p -> this.unBind(ftf, p));
		return c;
	}

	/**
	 * The value is tested with String.matches, which must match the whole text: with pattern
	 * [0-9]+ the value 12 passes while 12a fails.
	 */
	private Validator createValidator(EFormFieldDescriptor d) {
		return new Validator() {

			@Override
			public ValidationEvent call(ValidationObject vo) {
				// A required field fails on null or empty text before the pattern is tried, and an
				// optional one passes then, so the cast value is only matched when present.
				if (d.isRequired() && StringUtils.isEmpty((String) vo.getNewValue())) {
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				} else if (!StringUtils.isEmpty(d.getValidationPattern()) && !StringUtils.isEmpty((String) vo.getNewValue())
						&& !((String) vo.getNewValue()).matches(d.getValidationPattern())) {
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				} else {
					return ValidationEvent.OK;
				}
			}
		};
	}

	/**
	 * The converter is set before the two-way bind, which copies the property's current value into
	 * the field; a null in either direction becomes an empty string.
	 */
	private void bind(FormattedTextField<String> ftf, StringProperty prop, EFormFieldDescriptor d) {
		ftf.setStringConverter(new StringConverter<String>() {

			@Override
			public String toString(String object) {
				if (object == null) {
					return new String();
				} else {
					return new String(object);
				}
			}

			@Override
			public String fromString(String string) {
				if (string == null) {
					return new String();
				} else {
					return new String(string);
				}
			}
		});

		ftf.valueProperty().bindBidirectional(prop);
		// A pattern alone adds an on-the-fly check; a required field also gets an on-demand check,
		// so an empty value is reported when validation is requested explicitly, not only as the
		// user types.
		if (!StringUtils.isEmpty(d.getValidationPattern())) {
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
		}
		if (d.isRequired()) {
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_FLY);
			ValidationUtils.install(ftf, createValidator(d), ValidationMode.ON_DEMAND);
		}
	}

	private void unBind(FormattedTextField<String> ftf, StringProperty prop) {
		ftf.valueProperty().unbindBidirectional(prop);
	}

	/**
	 * A text field has no child builders, and null rather than an empty list is returned.
	 */
	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}

}
