/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;

/**
 * Applied to every repository the RepositoryFXContext creates.
 */
public interface RepositoryFXConfigurator {

	void configure(RepositoryFX<? extends ResourceEntity> repository);
}
