/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import java.util.Collection;

import rs.rensania.datarest.client.ResourceEntity;

/**
 * Makes the configuration of a repository id from the @Repository entity classes found in the
 * configured package.
 */
public interface RepositoryConfigFactory {

	RepositoryConfig createRepositoryConfig(String repositoryId, Collection<Class<? extends ResourceEntity>> entityClasses);
}
