/*
 * Groups the builders for "reference" fields: it accepts any display format for that type but
 * builds nothing itself. The concrete control comes from its option, code and browser children,
 * each of which checks the display format.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.Arrays;
import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormReferenceFieldBuilder implements FormFieldControllerBuilder {

	/**
	 * Children in order option, code, browser; each of them needs a non-null display format.
	 */
	private List<FormFieldControllerBuilder> children = Arrays.asList(
			new FormReferenceSimpleFieldBuilder(),
			new FormReferenceCodeFieldBuilder(),
			new FormReferenceBrowserFieldBuilder()
			);

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return children;
	}

	@Override
	public boolean supportsType(String type) {
		return "reference".equals(type);
	}

	@Override
	public boolean suppportsDisplayFormat(String format) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor desc) {
		// No control here; the children create it.
		return null;
	}

}
