/*
 * Builds a right-aligned numeric entry controller for fields whose type is "decimal". It formats
 * with the descriptor's pattern, or a two-decimal default, and keeps the field's number and a
 * string property in step both ways. createControl sets up the field and its pattern verifiers,
 * then leaves all property work to bind. bind installs a string converter, the two listeners and,
 * depending on the descriptor, validators. unBind removes the listeners that bind kept in the
 * field's properties map.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormDecimalFieldBuilder implements FormFieldControllerBuilder {

	private static String DEFAULT_DECIMAL_FORMAT = "###,###.00";
	private static Logger logger = LoggerFactory.getLogger(FormDecimalFieldBuilder.class);
	
	@Override
	public boolean supportsType(String type) {
		if (type == null)
			return false;
		return "decimal".equals(type);

	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
			
		NumberField nf = new NumberField();
		nf.setNumberType(NumberField.NumberType.Normal);
	
		// A rejected pattern is only logged, and the format is then used as it stands.
		DecimalFormat df = new DecimalFormat();
		try {
			df.applyPattern(StringUtils.isEmpty(d.getFormat()) ? DEFAULT_DECIMAL_FORMAT : d.getFormat());
		} catch(Exception e){
			logger.error(String.format("Bad decimal format: %s, field: %s ", d.getFormat(), d.getFieldId()), e);
		}
		// With this flag, parsing returns BigDecimal, which the validator's cast relies on.
		df.setParseBigDecimal(true);
		nf.setDecimalFormat(df);
		nf.setValue(new BigDecimal(0));
		nf.setAlignment(Pos.BASELINE_RIGHT);
		nf.setSpinnersVisible(false);
		// Verifier under "n": accepts a lone minus sign, so a negative number can be started, or
		// any text that Integer.parseInt takes.
		nf.getPatternVerifiers().put("n", new PatternVerifier<String>() {
			@Override
			public Boolean call(String param) {
				try {
					if ("-".equals(param))
						return true;
					Integer.parseInt(param);
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
		// Under "f", only positive integers pass, so "0", "-1" and non-numbers are rejected.
		nf.getPatternVerifiers().put("f", new PatternVerifier<String>() {
			@Override
			public Boolean call(String param) {
				try {
					int f = Integer.parseInt(param);
					if(f>0)
						return true;
					return false;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});

		FormFieldController c = new FormFieldController(nf);
		c.setBind((p)->bind(nf, p, d));
		c.setUnBind((p)->unBind(nf, p));
		
		return c;
		
	}
	
	protected Validator createValidator(EFormDescriptor.EFormFieldDescriptor d){
		return new Validator() {
			@Override
			public ValidationEvent call(ValidationObject param) {
				NumberField nf = (NumberField)param.getSource();
				BigDecimal value = null;
				try {
					// The new text is parsed with the field's own format. With the default
					// pattern, "1,234.50" parses to 1234.50.
					value = (BigDecimal)nf.getDecimalFormat().parse((String)param.getNewValue());
					// A required field counts zero as missing, so 0.00 fails even though it is a
					// valid number.
					if(d.isRequired() && value.compareTo(BigDecimal.ZERO)==0){
						return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
					}
					// The pattern is matched against the plain number text, not the displayed text
					// with grouping separators.
					if(!StringUtils.isEmpty(d.getValidationPattern()) && !value.toString().matches(d.getValidationPattern()))
						return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				} catch (ParseException e) {
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				}
				return ValidationEvent.OK;
			}
		};
	}

	protected void bind(NumberField nf, StringProperty prop, EFormDescriptor.EFormFieldDescriptor d) {

		nf.setStringConverter(new StringConverter<Number>() {
			@Override
			public String toString(Number object) {
				// Formats through a double, so the shown text is rounded to the pattern's
				// decimals.
				return nf.getDecimalFormat().format(object.doubleValue());
			}

			@Override
			public Number fromString(String string) {
				try {
					// Text that does not parse becomes zero rather than null.
					return nf.getDecimalFormat().parse(string);
				} catch (ParseException e) {
					return BigDecimal.ZERO;
				}
			}
		});
		ChangeListener<Number> changeListener = new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				// Writes Number.toString rather than the formatted text, so the property gets
				// plain number text without grouping separators.
				prop.setValue(newValue.toString());
			}
		}; 
		// Both listeners are kept on the field itself, because this builder builds every decimal
		// field.
		nf.getProperties().put("changeListener", changeListener);
		nf.valueProperty().addListener(changeListener);
		// A null value leaves the field at the zero set in createControl and does not touch the
		// property. Otherwise the rounded value is written back to the property. An empty or
		// non-numeric string makes Double.valueOf fail and stores "0".
		String value = prop.getValue();
		if (value != null) {
			Number number = getValue(nf.getDecimalFormat(), value);
			nf.setValue(number);
			prop.set(number.toString());
		}
		// A validation pattern is checked while typing. A required field is checked only when
		// validation is requested, and a field with both gets two validators built from the same
		// descriptor.
		if(!StringUtils.isEmpty(d.getValidationPattern()))
			ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_FLY);
		if(d.isRequired())
			ValidationUtils.install(nf, createValidator(d), ValidationMode.ON_DEMAND);
		// A property update goes through the same rounding, and the field's change listener then
		// writes the rounded text back into the property.
		ChangeListener<String> propertyListener = (observable, oldValue, newValue) -> nf.setValue(getValue(nf.getDecimalFormat(), newValue));
		nf.getProperties().put("propertyListener", propertyListener);
		prop.addListener(propertyListener);
		
	}
	
	/**
	 * Worked example: "1234.567" formats to "1,234.57" and parses back as 1234.57. Null, or text
	 * that is not a number, gives zero.
	 */
	private Number getValue(DecimalFormat df, String value){
		
		if (value == null)
			return BigDecimal.ZERO;
		try {
			return df.parse(df.format(Double.valueOf(value)));
		} catch (NumberFormatException | ParseException e) {
			return BigDecimal.ZERO;
		}
		
	}
	
	private void unBind(NumberField nf, StringProperty prop) {
		
		// Map entries are removed as they are read, so a later bind on the same field starts
		// fresh.
		nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
		ChangeListener<String> propertyListener = (ChangeListener<String>) nf.getProperties().remove("propertyListener");
		// The percent builder's fields do not follow later property changes.
		if (propertyListener != null)
			prop.removeListener(propertyListener);

	}
	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}

}
