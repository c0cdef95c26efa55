/*
 * Spring component that handles search field creation for every type. It claims all types and
 * passes each descriptor to its own SearchPropertyFieldFactory, which returns null when no
 * concrete factory accepts the type.
 */
package rs.rensania.pezar.factory.field.search;

import org.springframework.stereotype.Component;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

@Component
public class SearchFieldFactoryRoot implements SearchFieldFactory {

    private final SearchPropertyFieldFactory propFieldFactory = new SearchPropertyFieldFactory();

    @Override
    public boolean supportsType(String type) {
        return true;
    }

    @Override
    public FormFieldController createControl(final ESearchDescriptor.ESearchFieldDescriptor d) {
        return propFieldFactory.createControl(d);
    }

}
