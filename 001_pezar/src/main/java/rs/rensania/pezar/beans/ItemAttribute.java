package rs.rensania.pezar.beans;

import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A named value of an entity, shown in attribute columns and fields.
 */
public class ItemAttribute {

	private StringProperty name = new SimpleStringProperty();
	private StringProperty value = new SimpleStringProperty();

	public ItemAttribute(String name, String value) {
		this.name.set(name);
		this.value.set(value);
	}

	/**
	 * Leaves name and value null; hashCode and equals accept null for both.
	 */
	public ItemAttribute() {
	}

	public final StringProperty nameProperty() {
		return this.name;
	}

	public final String getName() {
		return this.nameProperty().get();
	}

	public final void setName(final String name) {
		this.nameProperty().set(name);
	}

	public final StringProperty valueProperty() {
		return this.value;
	}

	public final String getValue() {
		return this.valueProperty().get();
	}

	public final void setValue(final String value) {
		this.valueProperty().set(value);
	}

	/**
	 * Hashed by the current name and value, so the owning entity's hash changes when an attribute
	 * is edited.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
		result = prime * result + ((getValue() == null) ? 0 : getValue().hashCode());
		return result;
	}

	/**
	 * Equal when name and value match, nulls included. Both can change, so an attribute must not
	 * be edited while it sits in a hash set or map key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Compares the exact class, so an instance of a subclass is never equal to a plain
		// ItemAttribute.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ItemAttribute other = (ItemAttribute) obj;
		return Objects.equals(getName(), other.getName()) && Objects.equals(getValue(), other.getValue());
	}

}
