/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.hateoas.Link;
import org.springframework.util.ClassUtils;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.fx.RepositoryFX;

/**
 * Creates repositories by id from the links of the data REST root, and keeps the singleton ones
 * until reset.
 */
public class RepositoryFXContext {

	@Autowired
	private RestClient client;
	@Autowired(required = false)
	private RepositoryConfigFactory configFactory = new RepositoryConfigFactoryDefault();
	@Autowired(required = false)
	private RepositoryFXConfigurator configurator;

	private final Collection<Class<? extends ResourceEntity>> entityClasses = new ArrayList<>();
	private final Map<String, RepositoryFX<?>> repositories = new ConcurrentHashMap<>();

	@SuppressWarnings("unchecked")
	public RepositoryFXContext(String basePackage) {
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Repository.class));
		for (BeanDefinition definition : scanner.findCandidateComponents(basePackage))
			entityClasses.add((Class<? extends ResourceEntity>) ClassUtils.resolveClassName(definition.getBeanClassName(), getClass().getClassLoader()));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T extends ResourceEntity> RepositoryFX<T> getRepositoryFX(String id) {
		RepositoryFX<?> repository = repositories.get(id);
		if (repository == null) {
			RepositoryConfig config = configFactory.createRepositoryConfig(id, entityClasses);
			Link link = client.getResource(client.pathBuilder().root().get()).getContent().getLink(config.getRel());
			if (link == null)
				throw new IllegalArgumentException("The data REST root has no link for repository " + id + " [ rel = " + config.getRel() + " ]");
			repository = new RepositoryFX(config.getRepositoryId(), link.getHref(), config.getEntityClass(), config.getParams(), client);
			if (configurator != null)
				configurator.configure(repository);
			if (config.isSingleton())
				repositories.put(id, repository);
		}
		return (RepositoryFX<T>) repository;
	}

	public Optional<RepositoryFX<?>> findRepositoryFX(String id) {
		return Optional.ofNullable(repositories.get(id));
	}

	public void reset() {
		repositories.clear();
	}
}
