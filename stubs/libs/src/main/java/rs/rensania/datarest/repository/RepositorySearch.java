/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.repository;

import rs.rensania.datarest.client.Params;

/**
 * A search of a repository: the rel of its search link and the parameters sent with it.
 */
public class RepositorySearch {

	private String rel;
	private Params params = new Params();

	public static Builder builder() {
		return new Builder();
	}

	public String getRel() {
		return rel;
	}

	public Params getParams() {
		return params;
	}

	public static class Builder {

		private final RepositorySearch search = new RepositorySearch();

		public Builder withRel(String rel) {
			search.rel = rel;
			return this;
		}

		public Builder withParam(String name, String value) {
			search.params.param(name, value);
			return this;
		}

		public RepositorySearch build() {
			return search;
		}
	}
}
