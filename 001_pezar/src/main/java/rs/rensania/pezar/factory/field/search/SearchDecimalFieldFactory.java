/*
 * Builds a right-aligned decimal NumberField with no spinners for "decimal" descriptors, starts it
 * at zero and wraps it in a FormFieldController. The "n" and "f" pattern verifiers check parts of
 * the typed text. bind installs a converter that uses the field's DecimalFormat, loads the
 * property's text into the field, and then adds a listener that writes each new value back. unBind
 * removes that listener through the key kept in the field's properties.
 */
package rs.rensania.pezar.factory.field.search;

import java.math.BigDecimal;
import java.text.ParseException;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.util.StringConverter;

import jidefx.scene.control.field.NumberField;
import jidefx.scene.control.field.verifier.PatternVerifier;

import rs.rensania.datamodel.uidescriptors.entity.ESearchDescriptor;
import rs.rensania.pezar.controller.FormFieldController;

public class SearchDecimalFieldFactory implements SearchFieldFactory {

    @Override
    public boolean supportsType(String type) {
        if (type == null) {
            return false;
        }
        return "decimal".equals(type);
    }

    @Override
    public FormFieldController createControl(final ESearchDescriptor.ESearchFieldDescriptor d) {
        final NumberField nf = new NumberField();
        nf.setNumberType(NumberField.NumberType.Normal);
        nf.setValue(new BigDecimal("0"));
        nf.setAlignment(Pos.BASELINE_RIGHT);
        nf.setSpinnersVisible(false);
        // Accepts a lone "-" so that a negative number can be started, or any text that
        // Integer.parseInt accepts. For example "12" and "-3" pass, while "1.5" and "" fail.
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
        nf.getPatternVerifiers().put("f", new PatternVerifier<String>() {
            @Override
            public Boolean call(String param) {
                try {
                    int f = Integer.parseInt(param);
                    // Only a whole number above zero passes. For example "5" is accepted, but "0",
                    // "-2" and non-numeric text are rejected.
                    if (f > 0) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
                return false;
            }
        });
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
                // Display text is produced by formatting the number's doubleValue() with the
                // field's own DecimalFormat.
                return nf.getDecimalFormat().format(object.doubleValue());
            }

            @Override
            public Number fromString(String string) {
                try {
                    return nf.getDecimalFormat().parse(string);
                } catch (ParseException e) {
                    // Text the DecimalFormat cannot parse becomes zero rather than raising an
                    // error.
                    return BigDecimal.ZERO;
                }
            }
        });
        // A null property keeps the field's current value, and unparseable text sets zero. The
        // property holds Number.toString() text, so it is read back as such, not in the display
        // format. The listener is added only afterwards, so this initial value is not written back.
        String value = prop.getValue();
        if (value != null) {
            try {
                nf.setValue(new BigDecimal(value));
            } catch (NumberFormatException e) {
                nf.setValue(BigDecimal.ZERO);
            }
        }
        ChangeListener<Number> changeListener = new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Stores the number's own toString() text, not the display text. For example, a
                // BigDecimal of 12.50 is written as "12.50" whatever the field shows.
                prop.setValue(newValue.toString());
            }
        };
        // Kept on the field itself, because this factory builds every decimal search field.
        nf.getProperties().put("changeListener", changeListener);
        nf.valueProperty().addListener(changeListener);

    }

    private void unBind(final NumberField nf) {
        // Detaches the listener that bind stored under the shared key. The property keeps the last
        // text written.
        nf.valueProperty().removeListener((ChangeListener<Number>) nf.getProperties().remove("changeListener"));
    }
}
