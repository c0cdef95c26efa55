/*
 * Builds the "reference" field whose display format contains "option" as a ReferenceOptionField,
 * built from the descriptor, repository context and REST client. bind preselects the item whose
 * value equals the property's text and adds a listener that writes later selections back. unBind
 * takes that listener off again.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.SingleSelectionModel;

import org.controlsfx.control.PrefixSelectionComboBox;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.ReferenceOptionField;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class FormReferenceSimpleFieldBuilder implements FormFieldControllerBuilder {

	@Autowired
	private RepositoryFXContext restCtx;

	@Autowired
	private RestClient restClient;

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return null;
	}

	@Override
	public boolean supportsType(String type) {
		return "reference".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		// A null display format never selects this builder.
		if(format == null)
			return false;

		return format.contains("option");
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor desc) {
		ReferenceOptionField cb = new ReferenceOptionField(desc, restCtx, restClient);
		FormFieldController c = new FormFieldController(cb);

		c.setBind(p -> bind(cb, p));
		c.setUnBind(p -> unBind(cb));

		return c;
	}

	private void bind(ReferenceOptionField cb, StringProperty prop) {
		// Preselection compares each item's value with the property's text; with no match, the
		// selection is left unchanged.
		Optional<ValueObject> optional = cb.getItems().stream()
			.filter(i -> i.getValue().equals(prop.get()))
			.findFirst();

		SingleSelectionModel<ValueObject> selectionModel = cb.getSelectionModel();
		optional.ifPresent(item -> {selectionModel.select(item);});

		// The listener is registered after preselection, so the initial select does not write back
		// to the property. It is kept on the field itself, because this builder builds every
		// option reference.
		ChangeListener<ValueObject> changeListener = new ChangeListener<ValueObject>() {
			@Override
			public void changed(ObservableValue<? extends ValueObject> observable, ValueObject oldValue,
					ValueObject newValue) {
				// One-way: a selection change writes the chosen item's value into the property,
				// and a cleared selection clears it.
				prop.set(newValue != null ? newValue.getValue() : null);
			}
		};

		cb.getProperties().put("changeListener", changeListener);
		cb.valueProperty().addListener(changeListener);
	}

	/**
	 * unBind accepts the general combo type, so the ReferenceOptionField from createControl is
	 * passed straight in.
	 */
	private void unBind(PrefixSelectionComboBox<ValueObject> cb) {

		// Takes out the listener stored by bind and detaches it, leaving no entry behind for the
		// next bind.
		cb.valueProperty().removeListener((ChangeListener<ValueObject>) cb.getProperties().remove("changeListener"));
	}

}
