/*
 * Builds an integer entry controller for fields whose type is "integer", keeping the field's
 * Integer value and a string property in step in both directions. createControl creates the
 * right-aligned field starting at 0 with its "n" verifier, and leaves property work to bind. bind
 * applies the stored value, registers the two listeners in the field's properties map and, for
 * required fields, adds validators. unBind looks those listeners up again, so it belongs after
 * bind on the same field.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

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

import org.apache.commons.lang3.math.NumberUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormIntegerFieldBuilder implements FormFieldControllerBuilder {

	@Override
	public boolean supportsType(String type) {
		if (type == null)
			return false;
		return "integer".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
		
		NumberField nf = new NumberField(NumberField.NumberType.Integer);
		nf.setValue(new Integer(0));
		// Accepts a lone minus sign, so a negative number can be started, and any text that
		// Integer.parseInt takes.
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
		nf.setAlignment(Pos.BASELINE_RIGHT);
		FormFieldController c = new FormFieldController(nf);
		c.setBind((p)->bind(nf, p, d));
		c.setUnBind((p)->unBind(nf, p));

		return c;
	}
	
	private Validator createValidator(){
		
		return new Validator(){
			public ValidationEvent call(ValidationObject vo) {
				// Zero counts as no value, so "" and "0" fail. Only those exact texts are
				// compared, so "00" is not caught here.
				if(vo.getNewValue().toString().equals("") || vo.getNewValue().toString().equals("0"))
					return new ValidationEvent( ValidationEvent.VALIDATION_ERROR);
				return ValidationEvent.OK;
			}};
		
	}

	private void bind(NumberField nf, StringProperty prop, EFormDescriptor.EFormFieldDescriptor d) {

		nf.setStringConverter(new StringConverter<Number>() {

			@Override
			public String toString(Number object) {
				// Plain toString with no grouping, so 12345 shows as "12345".
				return object.toString();
			}

			@Override
			public Number fromString(String string) {
				try {
					// Text that Integer.parseInt rejects becomes 0. This includes values beyond
					// the int range, such as "3000000000".
					return new Integer(Integer.parseInt(string));
				} catch (NumberFormatException e) {
					return new Integer(0);
				}
			}
		});
		
		// A null property leaves the field at 0 and the property untouched. A non-integer value
		// such as "12.5" sets the field to 0. The change listener is not yet added, so the
		// property keeps "12.5" until the field changes.
		final String value = prop.getValue();
		if (value != null) {
			try {
				nf.setValue(new Integer(Integer.parseInt(value)));
			} catch (NumberFormatException e) {
				nf.setValue(new Integer(0));
			}
		}
		
		ChangeListener<Number> changeListener = new ChangeListener<Number>() {
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				prop.setValue(newValue.toString());
			}
		};
		// Both listeners are kept on the field itself, because this builder builds every integer
		// field.
		nf.getProperties().put("changeListener", changeListener);
		nf.valueProperty().addListener(changeListener);
		
		// As on binding, a property update that is not integer text, null or empty included, sets 0.
		ChangeListener<String> propertyListener = (observable, oldValue, newValue) -> nf.setValue(NumberUtils.toInt(newValue));
		nf.getProperties().put("propertyListener", propertyListener);
		prop.addListener(propertyListener);
		// Required fields are checked both while typing and on request, each by its own validator
		// instance.
		if(d.isRequired()){
			ValidationUtils.install(nf, createValidator(), ValidationMode.ON_DEMAND);
			ValidationUtils.install(nf, createValidator(), ValidationMode.ON_FLY);
		}
		
	}
	
	private void unBind(NumberField nf, StringProperty prop) {
		// Map entries are removed as they are read, so a later bind on the same field registers
		// fresh listeners.
		nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
		prop.removeListener((ChangeListener<String>) nf.getProperties().remove("propertyListener"));

	}

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}

}
