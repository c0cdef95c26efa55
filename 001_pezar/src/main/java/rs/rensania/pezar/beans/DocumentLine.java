package rs.rensania.pezar.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.pezar.beans.annotations.RestLink;
import rs.rensania.pezar.beans.annotations.RestReference;

/**
 * Line of a document, with links to an item, a party and a document, the discriminator of its
 * document, and a tax reference. It keeps its own attribute list and overrides the attribute
 * accessors, so the inherited getAttribute and setAttribute work on this list and not on the one
 * in AbstractEntity.
 */
public class DocumentLine extends AbstractEntity {

	/**
	 * A separate list from the private one in AbstractEntity; the inherited reflective hashCode
	 * reads both.
	 */
	private ArrayList<ItemAttribute> attributes = new ArrayList<>();
	@RestLink(name = "item")
	private List<EntityLink> items = new ArrayList<EntityLink>();
	@RestLink(name = "party")
	private List<EntityLink> parties = new ArrayList<EntityLink>();
	@RestLink(name = "document")
	private List<EntityLink> documents = new ArrayList<EntityLink>();
	/**
	 * A plain string starting empty, not a property, so bindings cannot observe it.
	 */
	private String documentDiscriminator = "";
	
	/**
	 * A string property starting empty, marked as a RestReference in the same way as the entity
	 * parent.
	 */
	@RestReference
	private StringProperty tax = new SimpleStringProperty("");

	@Override
	public ArrayList<ItemAttribute> getAttributes() {
		return attributes;
	}

	@Override
	public void setAttributes(ArrayList<ItemAttribute> attributes) {
		this.attributes = attributes;
	}

	public String getDocumentDiscriminator() {
		return documentDiscriminator;
	}

	public void setDocumentDiscriminator(String documentDiscriminator) {
		this.documentDiscriminator = documentDiscriminator;
	}

	public List<EntityLink> getItems() {
		return items;
	}

	public void setItems(List<EntityLink> items) {
		this.items = items;
	}

	public List<EntityLink> getParties() {
		return parties;
	}

	public void setParties(List<EntityLink> parties) {
		this.parties = parties;
	}

	public List<EntityLink> getDocuments() {
		return documents;
	}

	public void setDocuments(List<EntityLink> documents) {
		this.documents = documents;
	}

	public final StringProperty taxProperty() {
		return this.tax;
	}
	
	public final String getTax() {
		return this.taxProperty().get();
	}
	
	public final void setTax(final String tax) {
		this.taxProperty().set(tax);
	}
	
}
