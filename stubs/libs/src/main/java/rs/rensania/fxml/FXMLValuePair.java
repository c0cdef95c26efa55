/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

/**
 * A loaded view (the outermost wrapper, or the FXML root) and its controller.
 */
public class FXMLValuePair<V, C> {

	private final V view;
	private final C controller;

	public FXMLValuePair(V view, C controller) {
		this.view = view;
		this.controller = controller;
	}

	public V getView() {
		return view;
	}

	public C getController() {
		return controller;
	}
}
