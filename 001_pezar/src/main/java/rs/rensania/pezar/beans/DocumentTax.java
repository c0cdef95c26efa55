package rs.rensania.pezar.beans;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Tax entry holding a base amount and a computed amount, both BigDecimal properties that start at
 * zero, together with a tax identifier.
 */
public class DocumentTax extends AbstractEntity {
	private ObjectProperty<BigDecimal> base = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);
	private ObjectProperty<BigDecimal> value = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);
	/**
	 * A plain string rather than a property; it starts null, so getTax returns null until a value
	 * is set.
	 */
	private String tax;
	
	public DocumentTax() {
	}

	
	

	public final ObjectProperty<BigDecimal> baseProperty() {
		return this.base;
	}
	
	public final BigDecimal getBase() {
		return this.baseProperty().get();
	}
	
	/**
	 * Replaces only the base; the value property is not recalculated from it.
	 */
	public final void setBase(final BigDecimal basis) {
		this.baseProperty().set(basis);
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




	public String getTax() {
		return tax;
	}


	public void setTax(String tax) {
		this.tax = tax;
	}


	
	
}
