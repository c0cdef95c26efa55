/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

/**
 * Maps a repository id to the entity class whose @Repository rel equals it. The id is the rel of
 * the collection.
 */
public class RepositoryConfigFactoryDefault implements RepositoryConfigFactory {

	@Override
	public RepositoryConfig createRepositoryConfig(String repositoryId, Collection<Class<? extends ResourceEntity>> entityClasses) {
		for (Class<? extends ResourceEntity> entityClass : entityClasses) {
			Repository repository = entityClass.getAnnotation(Repository.class);
			if (repository != null && repository.rel().equals(repositoryId))
				return RepositoryConfig.builder().withRepositoryId(repositoryId).withRel(repositoryId).withEntityClass(entityClass)
						.withSingleton(repository.singleton()).build();
		}
		// An id without an entity class of its own reads its entities as the base class that most
		// entity classes share (ResourceEntity when there is none).
		return RepositoryConfig.builder().withRepositoryId(repositoryId).withRel(repositoryId).withEntityClass(sharedBaseClass(entityClasses))
				.build();
	}

	@SuppressWarnings("unchecked")
	private Class<? extends ResourceEntity> sharedBaseClass(Collection<Class<? extends ResourceEntity>> entityClasses) {
		Map<Class<?>, Integer> counts = new LinkedHashMap<>();
		for (Class<?> entityClass : entityClasses)
			for (Class<?> c = entityClass.getSuperclass(); c != ResourceEntity.class && ResourceEntity.class.isAssignableFrom(c); c = c.getSuperclass())
				counts.merge(c, 1, Integer::sum);
		return counts.entrySet().stream().filter(e -> !Modifier.isAbstract(e.getKey().getModifiers()))
				.max(Comparator.comparing(Map.Entry::getValue))
				.<Class<? extends ResourceEntity>>map(e -> (Class<? extends ResourceEntity>) e.getKey())
				.orElse(ResourceEntity.class);
	}
}
