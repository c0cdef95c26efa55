package rs.rensania.pezar.beans;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;

/**
 * Maps this entity to the REST collection with rel "lookups". The value is both the key and the
 * label of a lookup entry.
 */
@Repository(rel = "lookups")
public class Lookup extends AbstractEntity {

	/**
	 * Null until set. The same string serves as key and label, so changing it changes both.
	 */
	private StringProperty value = new SimpleStringProperty();

	public final StringProperty valueProperty() {
		return this.value;
	}

	public final String getValue() {
		return this.valueProperty().get();
	}

	public final void setValue(final String value) {
		this.valueProperty().set(value);
	}

}
