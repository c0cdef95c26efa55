/*
 * Inventory entity under the "inventories" repository rel. It adds seven string properties: name,
 * location, quantity watch, negative quantity, tax in price, price type and item type. Each one
 * starts null, so its getter returns null until the server or the UI sets it.
 */
package rs.rensania.pezar.beans;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;

@Repository(rel = "inventories")
public class Inventory extends AbstractEntity {

	/**
	 * Every property here is hashed along with the entity fields, because the inherited hashCode
	 * reflects over all fields of the runtime class.
	 */
	private StringProperty name = new SimpleStringProperty();
	private StringProperty location = new SimpleStringProperty();
	/**
	 * This and the next two settings are kept as text, not booleans, so any value the server sends
	 * is stored unchanged.
	 */
	private StringProperty qtyWatch = new SimpleStringProperty();
	private StringProperty qtyMinusAllowed = new SimpleStringProperty();
	private StringProperty taxInPrice = new SimpleStringProperty();
	/**
	 * Price type and item type are free text here; no values are checked or limited in this class.
	 */
	private StringProperty priceType = new SimpleStringProperty();
	private StringProperty itemType = new SimpleStringProperty();



	public final StringProperty nameProperty() {
		return this.name;
	}
	

	public final String getName() {
		return this.nameProperty().get();
	}
	

	public final void setName(final String name) {
		this.nameProperty().set(name);
	}
	

	public final StringProperty locationProperty() {
		return this.location;
	}
	

	public final String getLocation() {
		return this.locationProperty().get();
	}
	

	public final void setLocation(final String location) {
		this.locationProperty().set(location);
	}
	

	public final StringProperty qtyWatchProperty() {
		return this.qtyWatch;
	}
	

	public final String getQtyWatch() {
		return this.qtyWatchProperty().get();
	}
	

	public final void setQtyWatch(final String qtyWatch) {
		this.qtyWatchProperty().set(qtyWatch);
	}
	

	public final StringProperty qtyMinusAllowedProperty() {
		return this.qtyMinusAllowed;
	}
	

	public final String getQtyMinusAllowed() {
		return this.qtyMinusAllowedProperty().get();
	}
	

	public final void setQtyMinusAllowed(final String qtyMinusAllowed) {
		this.qtyMinusAllowedProperty().set(qtyMinusAllowed);
	}
	

	public final StringProperty taxInPriceProperty() {
		return this.taxInPrice;
	}
	

	public final String getTaxInPrice() {
		return this.taxInPriceProperty().get();
	}
	

	public final void setTaxInPrice(final String taxInPrice) {
		this.taxInPriceProperty().set(taxInPrice);
	}
	

	public final StringProperty priceTypeProperty() {
		return this.priceType;
	}
	

	public final String getPriceType() {
		return this.priceTypeProperty().get();
	}
	

	public final void setPriceType(final String priceType) {
		this.priceTypeProperty().set(priceType);
	}

	public final StringProperty itemTypeProperty() {
		return this.itemType;
	}
	

	public final String getItemType() {
		return this.itemTypeProperty().get();
	}
	

	public final void setItemType(final String itemType) {
		this.itemTypeProperty().set(itemType);
	}
	
	
	
}
