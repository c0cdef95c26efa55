/*
 * Builds a number field for "percent" fields by taking the decimal builder's control and giving it
 * a percent DecimalFormat. bind installs a converter that goes through that format, a listener
 * that writes the number back to the property, and a first value rounded by the format. Validators
 * are installed there too, taken from the inherited createValidator.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.util.StringConverter;

import jidefx.scene.control.field.NumberField;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormPercentFieldBuilder extends FormDecimalFieldBuilder {

	private static Logger logger = LoggerFactory.getLogger(FormPercentFieldBuilder.class);

	@Override
	public boolean supportsType(String type) {
		if(type == null)
			return false;
		return "percent".equals(type);
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor d) {
		// The decimal builder builds the control; only its format is replaced here.
		FormFieldController c = super.createControl(d);
		NumberField nf = (NumberField) c.getControl();

		DecimalFormat df = new DecimalFormat();
		// Default pattern, used when the descriptor has no format.
		df.applyPattern("##.## %");
		if (!StringUtils.isEmpty(d.getFormat())) {
			try {
				// The descriptor's pattern gets a percent suffix; a rejected pattern is logged
				// instead of stopping the build.
				df.applyPattern(d.getFormat() + " %");
			} catch (Exception e) {
				logger.error(String.format("Bad decimal format: %s, field: %s ", d.getFormat(), d.getFieldId()), e);
			}
		}
		nf.setDecimalFormat(df);

		return c;
	}

	@Override
	protected void bind(NumberField nf, StringProperty prop, EFormFieldDescriptor d) {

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
					// Text the format cannot parse becomes zero instead of an error.
					return BigDecimal.ZERO;
				}
			}
		});

		// The property receives the number's toString(), not the formatted text. The listener is
		// kept on the field itself, where the decimal builder's unbind finds it.
		ChangeListener<Number> changeListener = (observable, oldValue, newValue) -> { prop.setValue(newValue.toString()); };

		nf.getProperties().put("changeListener", changeListener);
		nf.valueProperty().addListener(changeListener);

		// A null property value leaves the field unset.
		String value = prop.getValue();
		if (value != null) {
			// The stored text is rounded through the format, so the field and the property agree
			// from the start.
			Number number = getValue(nf.getDecimalFormat(), value);
			nf.setValue(number);
			// The rounded number is written back so the property holds the normalised text.
			prop.set(number.toString());
		}

		if (!StringUtils.isEmpty(d.getValidationPattern())) {
			// A validation pattern is checked on each edit.
			ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_FLY);
		}

		if (d.isRequired()) {
			// Required fields are also checked when validation is requested.
			ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_DEMAND);
		}
	}

	private Number getValue(DecimalFormat df, String value) {
		try {
			// With the default pattern, "0.123456" formats as "12.35 %" and parses back to 0.1235;
			// text that is not a number gives zero.
			return df.parse(df.format(Double.valueOf(value)));
		} catch (NumberFormatException | ParseException e) {
			return BigDecimal.ZERO;
		}
	}
}
