/*
 * Document entity under the "documents" repository rel with singleton set to false. It holds links
 * to parties and inventories, a status code and a list of named sums. getSum and findSum look a
 * sum up by name, take the first match, and throw IllegalArgumentException when no sum has that
 * name.
 */
package rs.rensania.pezar.beans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.pezar.beans.annotations.RestLink;

@Repository(rel = "documents", singleton = false)
public class Document extends AbstractEntity {
	
	/**
	 * The RestLink names here are singular ("party", "inventory"), while the fields hold lists of
	 * links.
	 */
	@RestLink(name = "party")
	private List<EntityLink> parties = new ArrayList<EntityLink>();
	@RestLink(name = "inventory")
	private List<EntityLink> inventories = new ArrayList<EntityLink>();
	
    private List<DocumentSum> summary = new ArrayList<DocumentSum>();
	
	private int status;

	public List<EntityLink> getParties() {
		return parties;
	}

	public void setParties(List<EntityLink> parties) {
		this.parties = parties;
	}

	public List<EntityLink> getInventories() {
		return inventories;
	}

	public void setInventories(List<EntityLink> inventory) {
		this.inventories = inventory;
	}

	public List<DocumentSum> getSummary() {
		return summary;
	}

	public void setSummary(List<DocumentSum> summary) {
		this.summary = summary;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns only the amount; findSum returns the DocumentSum itself, so its value can be changed
	 * in place through its property.
	 */
	public BigDecimal getSum(String name) {
		return getSummary().stream()
		    	.filter(s -> s.getName().equals(name))
		    	.map(DocumentSum::getValue).findFirst().orElseThrow(() -> new IllegalArgumentException("Can't find document sum with name " + name));
	}
	
	public DocumentSum findSum(String name) {
		return getSummary().stream()
		    	.filter(s -> s.getName().equals(name))
		    	.findFirst().orElseThrow(() -> new IllegalArgumentException("Can't find document sum with name " + name));
	}

}
