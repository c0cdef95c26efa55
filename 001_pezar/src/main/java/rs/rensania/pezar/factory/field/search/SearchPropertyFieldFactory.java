/*
 * Chooses a concrete factory for a search descriptor by its type. It checks the text, integer,
 * decimal, option and boolean factories in that fixed order and returns the control made by the
 * first one that accepts the type.
 */
package rs.rensania.pezar.factory.field.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class SearchPropertyFieldFactory implements SearchFieldFactory {

    private final List<SearchFieldFactory> factories = new ArrayList<>();

    /**
     * The list order decides which factory wins if more than one accepts a type. The five types
     * checked here are all distinct.
     */
    public SearchPropertyFieldFactory() {
        factories.add(new SearchTextFieldFactory());
        factories.add(new SearchIntegerFieldFactory());
        factories.add(new SearchDecimalFieldFactory());
        factories.add(new SearchComboBoxFactory());
        factories.add(new SearchCheckBoxFactory());
    }

    @Override
    public boolean supportsType(String type) {
        return true;
    }

    @Override
    public FormFieldController createControl(ESearchDescriptor.ESearchFieldDescriptor d) {
        FormFieldController controller = null;
        Iterator<SearchFieldFactory> iterator = factories.iterator();
        // the first factory that supports the type creates the control
        while (iterator.hasNext() && controller == null) {
            SearchFieldFactory controlFactory = iterator.next();
            if (controlFactory.supportsType(d.getType())) {
                controller = controlFactory.createControl(d);
            }
        }
        // The result is null when no factory accepts the type, and a null type is one such case,
        // because each of the five returns false for null.
        return controller;
    }

}
