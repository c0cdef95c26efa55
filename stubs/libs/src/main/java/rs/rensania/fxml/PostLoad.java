/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

/**
 * Called on the FX thread after the whenDone consumer of an FXMLTaskFactory task has run.
 */
public interface PostLoad {

	void postLoad();
}
