/*
 * Builds option-type form fields as a JideFX ComboBoxEditor whose items are ValueObjects made from
 * the descriptor's values and labels. The FormFieldController gets bind and unbind callbacks. Bind
 * selects the item that matches the property's value and then listens for selection changes,
 * writing the chosen value back. Unbind removes that listener. Required fields get a validator
 * that rejects an empty selection. Unlike the other form factories shown, this one reports support
 * for multiple values.
 */
package rs.rensania.pezar.factory.field.form;

import java.util.stream.Collectors;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;

import jidefx.scene.control.editor.ComboBoxEditor;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class FormComboBoxFactory implements FormFieldFactory {
    @Override
    public boolean supportsType(String type) {
        // Because equals is called on the argument, a null type throws NullPointerException here.
        return type.equals("option");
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


        ComboBoxEditor<ValueObject> cb = new ComboBoxEditor();

        // Null or empty value lists leave the combo with no items. Otherwise each descriptor value
        // becomes one item, in list order.
        if(d.getValues() != null && d.getValues().size() > 0){
            cb.getItems().addAll(d.getValues().stream()
                    .map(v -> new ValueObject(v.getValue(), v.getLabel()))
                    .collect(Collectors.toList()));
        }

        if(d.isRequired()) {
            // The validator runs in on-demand mode, so an empty required combo is reported when
            // validation is requested.
            ValidationUtils.install(cb, createValidator(), ValidationMode.ON_DEMAND);
        }

        FormFieldController c = new FormFieldController( cb );
        c.setBind(p -> bind(cb, p));
        c.setUnBind(p -> unBind(cb));
        return c;
    }

    private Validator createValidator() {
        return new Validator() {
            @Override
            public ValidationEvent call(ValidationObject vo) {
                // A cleared combo yields null and fails, and an item whose text is empty also
                // fails. Any other item passes.
                if(vo.getNewValue() == null || vo.getNewValue().toString().equals("")) {
                    return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
                }
                return ValidationEvent.OK;
            }
        };
    }

    private void bind(ComboBox<ValueObject> cb, StringProperty prop) {
        // Selects by value with an empty label; this matches an item only if ValueObject equality
        // ignores the label.
        cb.getSelectionModel().select(new ValueObject(prop.getValue(), ""));
        ChangeListener<ValueObject> changeListener = new ChangeListener<ValueObject>() {
            @Override
            public void changed(ObservableValue<? extends ValueObject> observable, ValueObject oldValue, ValueObject newValue) {
                // Writes only the value, not the label, back to the bound property; a cleared
                // selection clears it.
                prop.set(newValue != null ? newValue.getValue() : null);
            }
        };
        // Kept on the combo itself, because this factory builds every option field.
        cb.getProperties().put("changeListener", changeListener);
        // The listener is attached after the initial select, so the selection made while binding
        // does not write back to the property.
        cb.valueProperty().addListener(changeListener);
    }

    private void unBind(ComboBoxEditor<ValueObject> cb) {
        // This takes the stored listener out of the combo's properties, so a later bind can store
        // a new one under the same key.
        cb.valueProperty().removeListener((ChangeListener<ValueObject>) cb.getProperties().remove("changeListener"));
    }

}
