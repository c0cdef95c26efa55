/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity class to the collection with the given rel in the data REST root. A singleton
 * repository is shared by everyone asking for its id; otherwise each request gets a new one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Repository {

	String rel();

	boolean singleton() default true;
}
