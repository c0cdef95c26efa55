/*
 * Contract for form field builders: each reports the types, display formats and multiplicity it
 * handles, and builds a FormFieldController from a descriptor.
 */
package rs.rensania.pezar.factory.field.form;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public interface FormFieldFactory {
    boolean supportsType(String type);
    boolean suppportsDisplayFormat(String displayFormat);
    boolean supportsMultipleValues();
    FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d);
}
