/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors;

/**
 * A named setting of a browser, e.g. "inventory", "hasQty" or "hasPrice".
 */
public class Directive {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
