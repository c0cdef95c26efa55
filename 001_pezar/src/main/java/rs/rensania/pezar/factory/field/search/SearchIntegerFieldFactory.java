/*
 * Builds a right-aligned integer NumberField for "integer" descriptors, starts it at 0 and wraps
 * it in a FormFieldController. bind installs a converter between plain integer text and Integer,
 * then loads the property's text into the field. Only after that does it add the listener that
 * writes each new value back, so the initial load is not written to the property. unBind removes
 * that listener through the key kept in the field's properties.
 */
package rs.rensania.pezar.factory.field.search;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import jidefx.scene.control.field.NumberField;
import jidefx.scene.control.field.verifier.PatternVerifier;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class SearchIntegerFieldFactory implements SearchFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }
        return "integer".equals(type);
    }

    @Override
    public FormFieldController createControl(ESearchDescriptor.ESearchFieldDescriptor d) {
        final NumberField nf = new NumberField(NumberField.NumberType.Integer);
        nf.setValue(new Integer(0));
        // Accepts a lone "-" so that a negative number can be started, or any text
        // Integer.parseInt accepts. For example "7" and "-40" pass, while "4.5" fails.
        nf.getPatternVerifiers().put("n", new PatternVerifier<String>() {
            @Override
            public Boolean call(String param) {
                try {
                    if ("-".equals(param)) {
                        return true;
                    }
                    Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    return false;
                }
                return true;
            }
        });
        nf.setAlignment(Pos.BASELINE_RIGHT);
        FormFieldController c = new FormFieldController(nf);
        c.setBind((StringProperty p) -> {
            bind(nf, p);
        });
        c.setUnBind((StringProperty p) -> {
            unBind(nf);
        });
        return c;
    }

    private void bind(final NumberField nf, final StringProperty prop) {
        nf.setStringConverter(new StringConverter<Number>() {
            @Override
            public String toString(Number object) {
                return object.toString();
            }

            @Override
            public Number fromString(String string) {
                try {
                    // Text that does not parse becomes 0, and that includes digits outside the int
                    // range such as "3000000000".
                    return new Integer(Integer.parseInt(string));
                } catch (NumberFormatException e) {
                    return new Integer(0);
                }
            }
        });

        String value = prop.getValue();
        // For example, "42" shows 42, and "4.2" or "abc" shows 0. A null property keeps the
        // field's current value, which is the 0 from createControl on the first bind.
        if (value != null) {
            try {
                nf.setValue(new Integer(Integer.parseInt(value)));
            } catch (NumberFormatException e) {
                nf.setValue(new Integer(0));
            }
        }
        ChangeListener<Number> changeListener = new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Writes plain integer text, so a value of -7 is stored as "-7".
                prop.setValue(newValue.toString());
            }
        };
        // Kept on the field itself, because this factory builds every integer search field.
        nf.getProperties().put("changeListener", changeListener);
        nf.valueProperty().addListener(changeListener);
    }

    private void unBind(final NumberField nf) {
        // Detaches the listener that bind stored under the shared key. The property keeps the last
        // text written.
        nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
    }
}
