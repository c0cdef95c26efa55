/*
 * Builds RepositorySearch values for the rest client. Each static method picks a search rel, adds
 * its query parameters and builds the result. The rel names the kind of search: discriminator,
 * code, keywords, attributes or all. Parameter d carries the discriminator whenever one is given.
 */
package rs.rensania.pezar.rest;

import rs.rensania.datarest.repository.RepositorySearch;

public class RepoSearchBuilder {
	
	/**
	 * Each call starts a fresh builder, so no state passes from one search to the next.
	 */
	private static RepositorySearch.Builder builder() {
		return RepositorySearch.builder();
	}
	
	public static RepositorySearch byDiscriminator(String discriminator) {
		return builder().withRel("discriminator").withParam("d", discriminator).build();
	}
	
	public static RepositorySearch byCode(String code, String discriminator) {
		return builder().withRel("code").withParam("c", code).withParam("d", discriminator).build();
	}
	
	public static RepositorySearch byKeywords(String keywords, String discriminator) {
		return builder().withRel("keywords").withParam("s", keywords).withParam("d", discriminator).build();
	}
	
	/**
	 * Without a discriminator, no d parameter is added at all, not even an empty one.
	 */
	public static RepositorySearch byKeywords(String keywords) {
		return builder().withRel("keywords").withParam("s", keywords).build();
	}
	
	public static RepositorySearch byAttributes(String attributes, String discriminator) {
		return builder().withRel("attributes").withParam("s", attributes).withParam("d", discriminator).build();
	}
	
	public static RepositorySearch byAttributes(String attributes) {
		return builder().withRel("attributes").withParam("s", attributes).build();
	}

	/**
	 * This is the same discriminator search as byDiscriminator, with an extra status parameter: 0
	 * here and 1 in documentsFinished.
	 */
	public static RepositorySearch documentsInProgres(String discriminator) {
		return builder().withRel("discriminator").withParam("d", discriminator).withParam("status", "0").build();
	}
	public static RepositorySearch documentsFinished(String discriminator) {
		return builder().withRel("discriminator").withParam("d", discriminator).withParam("status", "1").build();
	}
	
	public static RepositorySearch findAll() {
		return builder().withRel("all").build();
	}
}
