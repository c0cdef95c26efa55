/*
 * Wraps a control and hands the binding and unbinding of a string property to pluggable Binding
 * strategies set through setBind and setUnBind, remembering the property last bound.
 */
package rs.rensania.pezar.controller;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Control;

public class FormFieldController {
    private Control control;
    private StringProperty property;
    private Binding bind;
    private Binding unbind;

    public FormFieldController(Control control) {
        this.control = control;
    }

    /**
     * Throws if no bind strategy was set; otherwise remembers prop so unbind can release it later.
     */
    public void bind(StringProperty prop) {
        if(bind == null) {
            throw new RuntimeException("Binding not set");
        }

        property = prop;
        bind.apply(prop);
    }

    /**
     * Unbinds the remembered property, not the argument, before passing prop to the unbind
     * strategy; throws if no strategy was set.
     */
    public void unbind(StringProperty prop) {
        if(unbind == null) {
            throw new RuntimeException("Binding not set");
        }

        if(property != null) {
            property.unbind();
        }

        property = null;
        unbind.apply(prop);
    }

    public void setBind(Binding bind) {
        this.bind = bind;
    }

    public void setUnBind(Binding unbind) {
        this.unbind = unbind;
    }

    public Control getControl() {
        return control;
    }

    public StringProperty getProperty() {
        return property;
    }

    public interface Binding {
        void apply(StringProperty prop);
    }
}
