/*
 * Checks the rel and parameter map of each RepoSearchBuilder factory: c holds a code, d a
 * discriminator and s the search text. Status 0 marks documents in progress and 1 finished ones,
 * and findAll has no parameters.
 */
package rs.rensania.pezar.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import rs.rensania.datarest.repository.RepositorySearch;

public class RepoSearchBuilderTest {

	@Test
	public void eachSearchNamesItsRelAndParameters() {
		assertSearch("discriminator", Map.of("d", "goods"), RepoSearchBuilder.byDiscriminator("goods"));
		assertSearch("code", Map.of("c", "APPLE", "d", "goods"), RepoSearchBuilder.byCode("APPLE", "goods"));
		assertSearch("keywords", Map.of("s", "red,box"), RepoSearchBuilder.byKeywords("red,box"));
		// Keyword and attribute searches add d only when a discriminator is passed, and keep the
		// same rel either way.
		assertSearch("keywords", Map.of("s", "red", "d", "goods"), RepoSearchBuilder.byKeywords("red", "goods"));
		assertSearch("attributes", Map.of("s", "(unit):(kg)"), RepoSearchBuilder.byAttributes("(unit):(kg)"));
		assertSearch("attributes", Map.of("s", "(price)>:(2)", "d", "goods"), RepoSearchBuilder.byAttributes("(price)>:(2)", "goods"));
		assertSearch("discriminator", Map.of("d", "invoice", "status", "0"), RepoSearchBuilder.documentsInProgres("invoice"));
		assertSearch("discriminator", Map.of("d", "invoice", "status", "1"), RepoSearchBuilder.documentsFinished("invoice"));
		assertSearch("all", Map.of(), RepoSearchBuilder.findAll());
	}

	private static void assertSearch(String rel, Map<String, String> params, RepositorySearch search) {
		assertEquals(rel, search.getRel());
		// Maps compare by content, so parameter order does not matter, but an extra or missing
		// parameter fails.
		assertEquals(params, search.getParams().asMap());
	}
}
