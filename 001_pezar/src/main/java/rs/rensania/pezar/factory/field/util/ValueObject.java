package rs.rensania.pezar.factory.field.util;

import java.util.Objects;

/**
 * A value with the label that shows it in a combo box. Two objects are equal when their values
 * are, whatever the labels; both may be null.
 */
public class ValueObject {

	private final String value;
	private final String label;

	public ValueObject(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public int hashCode() {
		// Hashes the value only, as equals compares it. Two objects with the same value and
		// different labels count as one in a set.
		return Objects.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return Objects.equals(value, ((ValueObject) obj).value);
	}

	/**
	 * Combo boxes show the label; a null label shows as empty.
	 */
	@Override
	public String toString() {
		return label != null ? label : "";
	}

}
