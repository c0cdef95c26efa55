/*
 * Item entity under the "items" repository rel. It holds references to a tax and a category, a
 * stock object, and links to parties. Its hashCode adds the party list's hash on top of the
 * inherited reflective hash.
 */
package rs.rensania.pezar.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.pezar.beans.annotations.RestLink;
import rs.rensania.pezar.beans.annotations.RestReference;

@Repository(rel = "items")
public class Item extends AbstractEntity {

    @RestReference
    private StringProperty tax = new SimpleStringProperty("");
	
	@RestReference
	private StringProperty category = new SimpleStringProperty("");	
	/**
	 * A plain field, not a property; the inherited hashCode includes it through Stock's own
	 * hashCode, and null counts as 0.
	 */
	private Stock stock;
	
	@RestLink(name = "party")
	private List<EntityLink> parties = new ArrayList<EntityLink>();
	

    public final StringProperty taxProperty() {
        return this.tax;
    }
  
    public final String getTax() {
        return this.taxProperty().get();
    }
  
    public final void setTax(final String tax) {
        this.taxProperty().set(tax);
    }	
	
    public final StringProperty categoryProperty() {
        return this.category;
    }
  
    public final String getCategory() {
        return this.categoryProperty().get();
    }
  
    public final void setCategory(final String category) {
        this.categoryProperty().set(category);
    }
	


	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock itemStock) {
		this.stock = itemStock;
	}


	public List<EntityLink> getParties() {
		return parties;
	}

	public void setParties(List<EntityLink> parties) {
		this.parties = parties;
	}
	
    @Override
    public int hashCode() {
        // The inherited hash already reads the parties field by reflection, so the party list
        // enters the result twice.
        int hashCode = super.hashCode();
        // List.hashCode combines the hash of each EntityLink in order, so reordering links changes
        // the hash.
        int partiesHashCode = this.parties.hashCode();
        return 31 * hashCode + partiesHashCode;
    }	


}
