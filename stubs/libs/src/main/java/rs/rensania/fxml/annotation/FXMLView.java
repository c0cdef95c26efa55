/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import rs.rensania.fxml.Wrapper;

/**
 * The FXML of a controller, as an absolute classpath path resolved through the controller class,
 * and the wrappers put around its root, innermost first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FXMLView {

	String value();

	@SuppressWarnings("rawtypes")
	Class<? extends Wrapper>[] wrappers() default {};
}
