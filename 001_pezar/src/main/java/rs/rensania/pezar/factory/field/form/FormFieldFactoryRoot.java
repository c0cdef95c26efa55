/*
 * Spring component that accepts every type, display format and multiplicity. It delegates every
 * control to a single FormPropertyFieldFactory created with the instance, so the concrete control
 * is chosen there.
 */
package rs.rensania.pezar.factory.field.form;

import org.springframework.stereotype.Component;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

@Component
public class FormFieldFactoryRoot implements FormFieldFactory {

    private final FormPropertyFieldFactory propFieldFactory = new FormPropertyFieldFactory();

    @Override
    public boolean supportsType(String type) {
        return true;
    }

    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        return true;
    }

    @Override
    public boolean supportsMultipleValues() {
        return true;
    }

    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        return propFieldFactory.createControl(d);
    }
}
