/*
 * Holds the stock figures of one item as JavaFX properties on top of ResourceEntity, so tables and
 * fields can bind to the total quantity, the allocated quantity and the selling price.
 */
package rs.rensania.pezar.beans;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import rs.rensania.datarest.client.ResourceEntity;

/**
 * Stock of an item in an inventory. All amounts start at zero, so a new Stock shows zeros.
 */
public class Stock extends ResourceEntity {

	private ObjectProperty<BigDecimal> qtyTotal = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);
	/**
	 * Nothing here ties the allocated quantity to the total, so a value above the total is kept as
	 * given.
	 */
	private ObjectProperty<BigDecimal> qtyAllocated = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);
	private ObjectProperty<BigDecimal> sellPrice = new SimpleObjectProperty<BigDecimal>(BigDecimal.ZERO);

	/**
	 * An empty object is built here and then filled through the setters.
	 */
	public Stock() {
	}

	public final ObjectProperty<BigDecimal> qtyTotalProperty() {
		return this.qtyTotal;
	}

	public final BigDecimal getQtyTotal() {
		return this.qtyTotalProperty().get();
	}

	/**
	 * The value is stored unchanged, so setting null replaces the starting zero and getQtyTotal
	 * then returns null.
	 */
	public final void setQtyTotal(final BigDecimal qtyTotal) {
		this.qtyTotalProperty().set(qtyTotal);
	}

	public final ObjectProperty<BigDecimal> qtyAllocatedProperty() {
		return this.qtyAllocated;
	}

	public final BigDecimal getQtyAllocated() {
		return this.qtyAllocatedProperty().get();
	}

	public final void setQtyAllocated(final BigDecimal qtyAllocated) {
		this.qtyAllocatedProperty().set(qtyAllocated);
	}

	public final ObjectProperty<BigDecimal> sellPriceProperty() {
		return this.sellPrice;
	}

	public final BigDecimal getSellPrice() {
		return this.sellPriceProperty().get();
	}

	public final void setSellPrice(final BigDecimal sellPrice) {
		this.sellPriceProperty().set(sellPrice);
	}

}
