package rs.rensania.pezar.custom.factory.form.reader;

import java.util.List;

import javafx.beans.property.StringProperty;

/**
 * Reads fields of object and returns a {@link List} of {@link Field}s, each
 * holding a {@link StringProperty}
 */
public interface ObjectReader<T> {
	List<Field> readFields(T resource);

	/**
	 * Pairs an id with the StringProperty that holds the field's text, so forms can bind to it
	 * directly.
	 */
	class Field {
		private String id;
		private StringProperty value;

		public Field(String id, StringProperty value) {
			super();
			this.id = id;
			this.value = value;
		}

		public String getId() {
			return id;
		}

		public StringProperty getValue() {
			return value;
		}

	}
}
