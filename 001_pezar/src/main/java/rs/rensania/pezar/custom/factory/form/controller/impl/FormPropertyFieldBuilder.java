/*
 * Acts as the root of a tree of field builders: it accepts every type and display format but
 * builds no control itself. Instead, getChildern returns a fixed list of builders, one branch for
 * each field type.
 */
package rs.rensania.pezar.custom.factory.form.controller.impl;

import java.util.Arrays;
import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.custom.factory.form.controller.FormFieldControllerBuilder;

public class FormPropertyFieldBuilder implements FormFieldControllerBuilder {

	/**
	 * Fixed list of child builders; the string and reference builders return further children of
	 * their own.
	 */
	private final List<FormFieldControllerBuilder> children = Arrays.asList(
			new FormStringFieldBuilder(),
			new FormOptionFieldBuilder(),
			new FormIntegerFieldBuilder(),
			new FormDecimalFieldBuilder(),
			new FormPercentFieldBuilder(),
			new FormDateFieldBuilder(),
			new FormBooleanFieldBuilder(),
			new FormLookupFieldBuilder(),
			new FormReferenceFieldBuilder());

	@Override
	public boolean supportsType(String type) {
		return true;
	}

	@Override
	public boolean suppportsDisplayFormat(String displayFormat) {
		return true;
	}

	@Override
	public FormFieldController createControl(EFormFieldDescriptor d) {
		// Returns no control, because the actual controls come from the child builders.
		return null;
	}

	@Override
	public List<FormFieldControllerBuilder> getChildern() {
		return children;
	}

}
