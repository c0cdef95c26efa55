/*
 * Builds a FormattedTextField for "string" descriptors, whose single "p" pattern accepts any text,
 * and wraps it in a FormFieldController. bind ties the field's value to the property through a
 * bidirectional binding, and unBind removes that binding.
 */
package rs.rensania.pezar.factory.field.search;

import javafx.beans.property.StringProperty;
import javafx.util.Callback;
import javafx.util.StringConverter;

import jidefx.scene.control.field.FormattedTextField;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class SearchTextFieldFactory implements SearchFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }
        return "string".equals(type);
    }

    @Override
    public FormFieldController createControl(ESearchDescriptor.ESearchFieldDescriptor d) {
        FormattedTextField<String> ftf = new FormattedTextField<>();
        ftf.setPattern("p");
        // This verifier returns true for every input, so the pattern places no limit on what is
        // typed.
        ftf.getPatternVerifiers().put("p", new Callback<String, Boolean>() {

            @Override
            public Boolean call(String param) {
                return true;
            }

        });
        FormFieldController c = new FormFieldController(ftf);
        c.setBind((StringProperty p) -> {
            bind(ftf, p);
        });
        c.setUnBind((StringProperty p) -> {
            unBind(ftf, p);
        });
        return c;
    }

    private void bind(final FormattedTextField<String> ftf, final StringProperty prop) {
        ftf.setStringConverter(new StringConverter<String>() {
            @Override
            public String toString(String object) {
                // A null value is shown as an empty string, and fromString likewise turns null
                // into "".
                if (object != null) {
                    return new String(object);
                } else {
                    return new String();
                }
            }

            @Override
            public String fromString(String string) {
                if (string != null) {
                    return new String(string);
                } else {
                    return new String();
                }
            }
        });

        // bindBidirectional first copies the property's current value into the field, then keeps
        // the two in step in both directions. Because of that, no listener or stored key is needed
        // here.
        ftf.valueProperty().bindBidirectional(prop);
    }

    private void unBind(final FormattedTextField<String> ftf, final StringProperty prop) {
        // Clears any one-way binding first. The bidirectional link is removed only when a property
        // is passed, so a null property leaves that link in place.
        ftf.valueProperty().unbind();
        if (prop != null) {
            ftf.valueProperty().unbindBidirectional(prop);
        }
    }

}
