/*
 * Category entity under the "categories" repository rel, adding only an observable name to the
 * shared entity fields.
 */
package rs.rensania.pezar.beans;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;

@Repository(rel = "categories")
public class Category extends AbstractEntity {

    /**
     * Starts null, unlike the base properties, which start as empty strings.
     */
    private StringProperty name = new SimpleStringProperty();

    public final StringProperty nameProperty() {
        return this.name;
    }

    public final String getName() {
        return this.nameProperty().get();
    }

    public final void setName(final String name) {
        this.nameProperty().set(name);
    }

}
