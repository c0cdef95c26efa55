/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import javafx.scene.Node;

/**
 * Puts a loaded view into a container. A new, autowired instance is made for every load.
 */
public interface Wrapper<T> {

	T wrap(Node node);
}
