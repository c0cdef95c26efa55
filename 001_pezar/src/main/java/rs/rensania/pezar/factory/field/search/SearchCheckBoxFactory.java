/*
 * Builds a CheckBox search field for "boolean" descriptors and wraps it in a FormFieldController.
 * Its bind callback links the box to a string property that holds "true" or "false", and its
 * unbind callback removes that link again.
 */
package rs.rensania.pezar.factory.field.search;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class SearchCheckBoxFactory implements SearchFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }
        return "boolean".equals(type);
    }

    @Override
    public FormFieldController createControl(ESearchDescriptor.ESearchFieldDescriptor d) {
        CheckBox cb = new CheckBox();
        FormFieldController c = new FormFieldController(cb);
        c.setBind((StringProperty p) -> {
            bind(cb, p);
        });
        c.setUnBind((StringProperty p) -> {
            unBind(cb);
        });
        return c;
    }

    private void bind(final CheckBox cb, final StringProperty prop) {
        ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Writes the new state as "true" or "false" text, which is all this listener ever
                // puts into the property.
                prop.set(newValue.toString());
            }
        };
        // Kept on the box itself, because this factory builds every boolean search field.
        cb.getProperties().put("changeListener", changeListener);
        cb.selectedProperty().addListener(changeListener);
        // The listener is already attached, so setSelected fires it whenever the state actually
        // changes. The match is case-sensitive: "true" selects the box, while "TRUE" or "1" do
        // not. An empty or null property is given "false", so a bound property holds text from
        // then on.
        if (!StringUtils.isEmpty(prop.getValue())) {
            String value = prop.getValue();
            cb.setSelected(Boolean.TRUE.toString().equals(value));
        } else {
            prop.set(Boolean.FALSE.toString());
        }

    }

    private void unBind(final CheckBox cb) {
        // Finds the listener that bind stored under the shared key and detaches it. The property
        // keeps the last text written.
        cb.selectedProperty().removeListener((ChangeListener<Boolean>) cb.getProperties().remove("changeListener"));
    }
}
