/*
 * Runtime-retained annotation whose optional rel value is an empty string when it is left out.
 */
package rs.rensania.pezar.beans.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RestReference {
    String rel() default "";
}
