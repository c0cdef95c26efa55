/*
 * Contract for search field factories: supportsType tells whether a descriptor type is handled,
 * and createControl builds its controller.
 */
package rs.rensania.pezar.factory.field.search;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public interface SearchFieldFactory {

    public boolean supportsType(String type);

    public FormFieldController createControl(final ESearchDescriptor.ESearchFieldDescriptor d);

}
