/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import org.springframework.web.client.RestTemplate;

/**
 * Applied to every RestTemplate the client builds, anonymous and signed in.
 */
public interface RestTemplateConfigurator {

	void configure(RestTemplate template);
}
