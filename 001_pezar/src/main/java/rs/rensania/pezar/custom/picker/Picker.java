/*
 * Holds the value chosen in a picker control, together with its name, required flag and element
 * type. Subclasses build the control in createControl and write into valueProperty, and onPicked
 * lets callers react to each change.
 */
package rs.rensania.pezar.custom.picker;

import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;

/**
 * Picks up some action from end-user
 * Creates UI control for picker tools
 *
 * @param <E> Selected element type
 */
public abstract class Picker<E> {

    private ObjectProperty<E> value;
    /**
     * Pickers start as required; EntityPicker copies this flag into its field descriptor.
     */
    private boolean required = true;
    private String name;
    private Class<E> type;

    protected Picker(Class<E> type) {
        this.value = new SimpleObjectProperty<>();
        this.type = type;
    }

    public final ObjectProperty<E> valueProperty() {
        return value;
    }

    public final E getValue() {
        return valueProperty().get();
    }

    public final void setValue(E value) {
        valueProperty().set(value);
    }

    public <T extends Picker<E>> T onPicked(Consumer<E> consumer) {
        this.value.addListener((o, ov, nv) -> {
            // The consumer runs later on the JavaFX application thread, once for each change, and
            // receives the new value, which may be null.
            Platform.runLater(() -> consumer.accept(nv));
        });
        // The unchecked cast lets calls chain on the subclass type; the T the caller chooses must
        // match the picker's real class.
        return (T) this;
    }

    public abstract Control createControl();

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<E> getType() {
        return type;
    }
}
