/*
 * Tags a class with its extension name; runtime retention lets reflection find it.
 */
package rs.rensania.pezar.controller.extension;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Extension {

	String value();

}
