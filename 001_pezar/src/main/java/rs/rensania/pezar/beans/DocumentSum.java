package rs.rensania.pezar.beans;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Holds one named amount, such as a document total, as observable properties. The name defaults to
 * an empty string and the value to BigDecimal.ZERO.
 */
public class DocumentSum {
	
	private StringProperty name = new SimpleStringProperty("");
	private ObjectProperty<BigDecimal> value = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);
	
	/**
	 * Sets both properties; passing null for value replaces the zero default with null.
	 */
	public DocumentSum(String name, BigDecimal value) {
		this.name.set(name);
		this.value.set(value);
	}
	
	/**
	 * Leaves the defaults in place: an empty name and a zero value.
	 */
	public DocumentSum() {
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
	

	public final ObjectProperty<BigDecimal> valueProperty() {
		return this.value;
	}
	

	public final BigDecimal getValue() {
		return this.valueProperty().get();
	}
	

	public final void setValue(final BigDecimal value) {
		this.valueProperty().set(value);
	}
	
	
	

}
