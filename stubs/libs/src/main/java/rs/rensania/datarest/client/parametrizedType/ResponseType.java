/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client.parametrizedType;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.hateoas.Resources;

/**
 * Type token of a generic response body.
 */
public class ResponseType<T> {

	private final ParameterizedTypeReference<T> type;

	private ResponseType(ParameterizedTypeReference<T> type) {
		this.type = type;
	}

	public static <E> ResponseType<Resources<E>> resources(Class<E> type) {
		return new ResponseType<>(ParameterizedTypeReference.forType(ResolvableType.forClassWithGenerics(Resources.class, type).getType()));
	}

	public ParameterizedTypeReference<T> getType() {
		return type;
	}
}
