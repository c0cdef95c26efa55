/*
 * Builds the "reference" field entered as a code, used when the display format contains "code".
 * The ReferenceTextField gets the injected UI commands, repository context, REST client and the
 * descriptor. Its value is two-way bound to the form's string property, with the property's value
 * copied into the field first.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.ReferenceTextField;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormReferenceCodeFieldBuilder implements FormFieldControllerBuilder {

	@Autowired
	private UICommands uiCommands;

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

		// The word can appear anywhere, so "option-code" would match here and in the option
		// reference builder as well.
		return format.contains("code");
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor desc) {
		ReferenceTextField rf = new ReferenceTextField(uiCommands, restCtx, restClient, desc);
		FormFieldController controller = new FormFieldController(rf);

		controller.setBind(prop -> {
			// Set the field from the property before binding, because bindBidirectional copies the
			// field's value into the property.
			rf.setValue(prop.get());
			prop.bindBidirectional(rf.valueProperty());
		});

		controller.setUnBind(prop -> {
			// Removes only the link; both values stay as they were.
			prop.unbindBidirectional(rf.valueProperty());
		});

		return controller;
	}
}
