/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.context;

import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;

/**
 * How a repository id maps to a collection: the rel of the collection in the data REST root, the
 * entity class, the parameters sent with every read and whether one instance is shared.
 */
public class RepositoryConfig {

	private String repositoryId;
	private String rel;
	private Class<? extends ResourceEntity> entityClass;
	private Params params = new Params();
	private boolean singleton = true;

	public static Builder builder() {
		return new Builder();
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public String getRel() {
		return rel;
	}

	public Class<? extends ResourceEntity> getEntityClass() {
		return entityClass;
	}

	public Params getParams() {
		return params;
	}

	public boolean isSingleton() {
		return singleton;
	}

	public static class Builder {

		private final RepositoryConfig config = new RepositoryConfig();

		public Builder withRepositoryId(String repositoryId) {
			config.repositoryId = repositoryId;
			return this;
		}

		public Builder withRel(String rel) {
			config.rel = rel;
			return this;
		}

		public Builder withEntityClass(Class<? extends ResourceEntity> entityClass) {
			config.entityClass = entityClass;
			return this;
		}

		public Builder withParams(Params params) {
			config.params = params;
			return this;
		}

		public Builder withSingleton(boolean singleton) {
			config.singleton = singleton;
			return this;
		}

		public RepositoryConfig build() {
			return config;
		}
	}
}
