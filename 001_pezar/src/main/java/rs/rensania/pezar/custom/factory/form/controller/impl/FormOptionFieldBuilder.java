/*
 * Builds the form control for fields of type "option" as a prefix-selection combo box of
 * value/label items taken from the field descriptor. createControl fills the items, adds a
 * required-value validator when needed, and wraps the combo in a FormFieldController. The
 * controller's bind and unBind hooks wire the combo to a string property through a listener stored
 * on the combo.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.controlsfx.control.PrefixSelectionComboBox;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class FormOptionFieldBuilder implements FormFieldControllerBuilder {

	@Override
	public boolean supportsType(String type) {
		// The type must not be null, because equals is called on it.
		return type.equals("option");
	}

	@Override
	public boolean suppportsDisplayFormat(String displayFormat) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor d) {

		PrefixSelectionComboBox<rs.rensania.pezar.factory.field.util.ValueObject> cb = new PrefixSelectionComboBox<>();
		// A null or empty value list leaves the combo with no items, so nothing can be selected.
		if (d.getValues() != null && d.getValues().size() > 0) {
			cb.getItems().addAll(d.getValues().stream()
					.map(v -> new ValueObject(v.getValue(), v.getLabel()))
					.collect(Collectors.toList()));
		}

		if (d.isRequired()) {
			// The check is added only for required fields and runs only when validation is
			// requested, not on each change.
			ValidationUtils.install(cb, createValidator(), ValidationMode.ON_DEMAND);
		}

		FormFieldController c = new FormFieldController(cb);
		// bind receives the property when the controller binds and unBind when it unbinds, so each
		// bind should be matched by one unBind.
		c.setBind(p -> bind(cb, p));
		c.setUnBind(p -> unBind(cb));
		return c;
	}

	private Validator createValidator() {
		return new Validator() {

			@Override
			public ValidationEvent call(ValidationObject vo) {
				// A null selection, or an item whose toString is empty, fails the check.
				if (vo.getNewValue() != null && !vo.getNewValue().toString().equals("")) {
					return ValidationEvent.OK;
				}
				return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
			}
		};
	}

	private void bind(PrefixSelectionComboBox<ValueObject> cb, StringProperty prop) {
		// The first item whose value equals the property's text is selected; if none matches, the
		// selection is left as it is.
		cb.getItems().stream()
			.filter(i -> i.getValue().equals(prop.get()))
			.findFirst()
			.ifPresent(i -> { cb.getSelectionModel().select(i); });

		// The listener is added after preselection, so the initial select does not write back to
		// the property. It is kept on the combo itself, because this builder builds every option
		// field.
		ChangeListener<ValueObject> changeListener = new ChangeListener<ValueObject>() {

			@Override
			public void changed(ObservableValue<? extends ValueObject> observable, ValueObject oldValue,
					ValueObject newValue) {
				// The binding is one-way: a selection change writes the item's value to the
				// property, and a cleared selection clears it.
				prop.set(newValue != null ? newValue.getValue() : null);
			}
		};

		cb.getProperties().put("changeListener", changeListener);
		cb.valueProperty().addListener(changeListener);
	}

	private void unBind(PrefixSelectionComboBox<ValueObject> cb) {
		// Removing the entry under "changeListener" returns the listener that bind stored, so the
		// listener is detached and the entry cleared in one step.
		cb.valueProperty().removeListener((ChangeListener<ValueObject>) cb.getProperties().remove("changeListener"));
	}

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		// Returns no children, so this builder is a leaf.
		return null;
	}

}
