/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

/**
 * Creates every controller, before its FXML is loaded.
 */
public interface ControllerFactory {

	Object create(Class<?> clazz, Output output);
}
