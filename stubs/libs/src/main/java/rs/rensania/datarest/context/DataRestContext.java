/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import java.net.URI;

/**
 * The server the data REST client talks to: its base URI and the path of the data REST root below
 * it.
 */
public class DataRestContext {

	private String base;
	private String root;

	public void init(URI base, String root) {
		this.base = base.toString().replaceAll("/+$", "");
		this.root = this.base + "/" + root;
	}

	public String getBase() {
		return base;
	}

	public String getRoot() {
		return root;
	}
}
