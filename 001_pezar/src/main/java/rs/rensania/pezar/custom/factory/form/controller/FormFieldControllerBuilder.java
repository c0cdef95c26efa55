package rs.rensania.pezar.custom.factory.form.controller;

import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

/**
 * Node in a tree of field-control builders: a builder whose getChildern is null is a leaf that
 * creates controls for the types and formats it supports.
 */
public interface FormFieldControllerBuilder {

	public boolean supportsType(String type);

	public boolean suppportsDisplayFormat(String format);

	public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor descriptor);

	public List<FormFieldControllerBuilder> getChildern();

}
