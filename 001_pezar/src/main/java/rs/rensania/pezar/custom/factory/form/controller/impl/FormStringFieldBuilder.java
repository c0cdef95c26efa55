/*
 * Groups the builders for "string" fields: it accepts that type with any display format and
 * returns no control of its own. The regex, mask and text children provide the actual control.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.Arrays;
import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormStringFieldBuilder implements FormFieldControllerBuilder {


	/**
	 * The order is regex, mask, text, with the regex builder first because it needs a format it
	 * can read as a regex expression.
	 */
	private List<FormFieldControllerBuilder> children = Arrays.asList(
			new FormRegexFieldBuilder(),
			new FormMaskFieldBuilder(),
			new FormTextFieldBuilder()
			);

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return children;
	}

	@Override
	public boolean supportsType(String type) {
		if(type == null)
			return false;
		return "string".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor desc) {
		// Returns null, because the child builders create the control.
		return null;
	}

}
