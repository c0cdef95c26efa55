/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the views; getResources() is passed to every FXML load.
 */
public interface LocaleContext {

	ResourceBundle getResources();

	Locale getLocale();

	String getMessage(String key, Object... args);
}
