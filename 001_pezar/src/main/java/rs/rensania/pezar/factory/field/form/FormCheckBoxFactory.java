/*
 * Builds CheckBox form fields for the descriptor type "boolean" and ties each one to a string
 * property holding "true" or "false". createControl only hands bind and unbind callbacks to the
 * FormFieldController. The listener is attached when the controller binds a property and detached
 * when it unbinds, so each unbind must follow a bind on the same box. The display format is
 * ignored, and only one value per field is supported.
 */
package rs.rensania.pezar.factory.field.form;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class FormCheckBoxFactory implements FormFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if( type == null ) {
            return false;
        }

        return "boolean".equals(type);
    }

    @Override
    public boolean suppportsDisplayFormat(String displayFormat) {
        return true;
    }

    @Override
    public FormFieldController createControl(EFormDescriptor.EFormFieldDescriptor d) {
        CheckBox cb = new CheckBox();
        FormFieldController c = new FormFieldController( cb );
        c.setBind(p -> bind(cb, p));
        c.setUnBind(p -> unBind(cb));
        return c;
    }

    @Override
    public boolean supportsMultipleValues() {
        return false;
    }

    private void bind(CheckBox cb, StringProperty prop) {

        ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // A boolean property never delivers null, so the text written back is always
                // "true" or "false".
                prop.set(newValue.toString());
            }
        };
        // Kept on the box itself, because this factory builds every boolean field. The listener is
        // added before the initial value is set, so selecting the box writes back to the property.
        cb.getProperties().put("changeListener", changeListener);
        cb.selectedProperty().addListener(changeListener);

        // Only the exact text "true" selects the box. Any other non-empty text, such as "yes",
        // leaves a fresh box unselected, and the property keeps that text. An empty or null
        // property is set to "false", so after binding it always holds a value.
        if (!StringUtils.isEmpty(prop.getValue())) {
            String value = prop.getValue();
            cb.setSelected(Boolean.TRUE.toString().equals(value));
        } else {
            prop.set(Boolean.FALSE.toString());
        }
    }

    private void unBind(CheckBox cb){
        // Removing the stored entry returns the same listener that bind added and clears the key
        // for the next bind.
        cb.selectedProperty().removeListener((ChangeListener<Boolean>) cb.getProperties().remove("changeListener"));
    }
}
