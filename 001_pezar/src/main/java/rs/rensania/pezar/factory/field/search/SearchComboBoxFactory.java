/*
 * Builds a ComboBoxEditor for "option" descriptors, fills it with value/label items taken from the
 * descriptor, and wraps it in a FormFieldController. Binding first selects the item for the
 * property's current value. It then adds a listener that writes the value of each later selection
 * back to the property. Unbinding removes that listener through the key kept in the combo's
 * properties.
 */
package rs.rensania.pezar.factory.field.search;

import java.util.stream.Collectors;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;

import jidefx.scene.control.editor.ComboBoxEditor;

import rs.rensania.datamodel.uidescriptors.entity.EFieldValueDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class SearchComboBoxFactory implements SearchFieldFactory {

    @Override
    public boolean supportsType(String type) {
        // A null type gives false, since equals is called on the literal.
        return "option".equals(type);
    }

    @Override
    public FormFieldController createControl(ESearchDescriptor.ESearchFieldDescriptor d) {
        ComboBoxEditor<ValueObject> cb = new ComboBoxEditor<ValueObject>();
        // When the descriptor has no values, whether the list is null or empty, the combo starts
        // with no items.
        if (d.getValues() != null && d.getValues().size() > 0) {
            cb.getItems().addAll(
                    d.getValues().stream().map((EFieldValueDescriptor v) -> {
                        // Each descriptor entry becomes one item that carries its value and its
                        // label, kept in the descriptor's order.
                        return new ValueObject(v.getValue(), v.getLabel());
                    }).collect(Collectors.toList()));
        }
        FormFieldController c = new FormFieldController(cb);
        c.setBind((StringProperty p) -> {
            bind(cb, p);
        });
        c.setUnBind((StringProperty p) -> {
            unBind(cb);
        });
        return c;
    }

    private void bind(final ComboBox<ValueObject> cb, final StringProperty prop) {
        // The selection is made before the listener is added, so this first selection is not
        // written back.
        cb.getSelectionModel().select(new ValueObject(prop.getValue(), ""));
        ChangeListener<ValueObject> changeListener = new ChangeListener<ValueObject>() {

            @Override
            public void changed(ObservableValue<? extends ValueObject> observable, ValueObject oldValue, ValueObject newValue) {
                // Only the item's value goes to the property, never its label; a cleared
                // selection clears it.
                prop.set(newValue != null ? newValue.getValue() : null);
            }

        };
        // Kept on the combo itself, because this factory builds every option search field.
        cb.getProperties().put("changeListener", changeListener);
        cb.valueProperty().addListener(changeListener);
    }

    private void unBind(final ComboBoxEditor<ValueObject> cb) {
        // Detaches the listener that bind stored, matched through the same key. The property keeps
        // whatever value was written last.
        cb.valueProperty().removeListener((ChangeListener<ValueObject>) cb.getProperties().remove("changeListener"));
    }

}
