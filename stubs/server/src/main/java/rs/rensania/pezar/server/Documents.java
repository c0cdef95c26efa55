/*
 * Stand-in for the business server the client talks to: the rules of documents and their lines (entity
 * links, sums, taxes), shared by the repository and document controllers.
 */
package rs.rensania.pezar.server;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Documents are kept in the repository "docs", their lines in the table "lines" (not a repository of
 * its own: they are reached through their document), each line naming its document ("docs/{id}").
 * A line's amount is quantity * price, its tax amount * the rate of its tax; a document's sums are
 * base (the amounts), tax and total (base + tax), the same the summary descriptor's SpEL templates
 * compute in the client.
 */
@Component
public class Documents {

	static final String LINES = "lines";

	static final String IN_PROGRESS = "0";
	static final String FINISHED = "1";

	/**
	 * Entity links by the name the client's form field ids start with ("party-customers") to the
	 * property holding the list.
	 */
	private static final Map<String, String> LINKS = Map.of("party", "parties", "inventory", "inventories", "item", "items");

	@Autowired
	private Store store;

	/**
	 * Adds an empty entity link for a form field id such as "party-customers"; false when the field
	 * is not an entity link.
	 */
	static boolean addLink(ObjectNode template, String fieldId) {
		int dash = fieldId.indexOf('-');
		if (dash < 0 || !LINKS.containsKey(fieldId.substring(0, dash))) {
			return false;
		}
		template.withArray(LINKS.get(fieldId.substring(0, dash))).addObject().put("discriminator", fieldId.substring(dash + 1))
				.put("nominator", "").put("value", "").put("reference", "");
		return true;
	}

	/**
	 * The entity links as stored: the reference as a path under /core, the links dropped.
	 */
	static void incoming(ObjectNode entity) {
		for (String property : LINKS.values()) {
			ArrayNode links = Hal.nodes.arrayNode();
			entity.path(property).forEach(link -> links.addObject().put("discriminator", Hal.text(link, "discriminator"))
					.put("nominator", Hal.text(link, "nominator")).put("value", Hal.text(link, "value"))
					.put("reference", RepositoryController.relative(Hal.text(link, "reference"))));
			if (entity.has(property)) {
				entity.set(property, links);
			}
		}
		entity.remove(List.of("summary", "status", "documentDiscriminator", "document"));
	}

	/**
	 * The entity links with absolute references, each also as its link "reference".
	 */
	static void renderLinks(ObjectNode out) {
		for (String property : LINKS.values()) {
			out.path(property).forEach(link -> {
				if (!Hal.text(link, "reference").isEmpty()) {
					((ObjectNode) link).put("reference", Hal.base() + "/core/" + Hal.text(link, "reference"));
					Hal.link((ObjectNode) link, "reference", Hal.text(link, "reference"));
				}
			});
		}
	}

	static String self(String id) {
		return Hal.base() + "/core/docs/" + id;
	}

	/**
	 * The summary link of a document collection: the same search (the whole collection counts as the
	 * search "all") with /summary after it.
	 */
	static String summaryHref(HttpServletRequest request) {
		String url = request.getRequestURL().toString();
		return url + (url.endsWith("/docs") ? "/search/all" : "") + "/summary"
				+ (request.getQueryString() != null ? "?" + request.getQueryString() : "");
	}

	/**
	 * A document's links: lines, taxes, finish (only in progress), report, and its sums.
	 */
	void render(ObjectNode out, String resident, String id) {
		renderLinks(out);
		out.set("summary", summary(List.of(Map.entry(id, out)), resident));
		String self = self(id);
		Hal.link(out, "lines", self + "/lines");
		Hal.link(out, "taxes", self + "/taxes");
		if (Hal.text(out, "status").equals(IN_PROGRESS)) {
			Hal.link(out, "finish", self + "/finish");
		}
		Hal.link(out, "report", self + "/report");
	}

	/**
	 * The lines of a document, id to line, in insertion order.
	 */
	List<Map.Entry<String, ObjectNode>> lines(String resident, String documentId) {
		return store.entries(LINES, resident).stream()
				.filter(entry -> Hal.text(entry.getValue(), "document").equals("docs/" + documentId))
				.collect(Collectors.toList());
	}

	void removeLines(String resident, String documentId) {
		lines(resident, documentId).forEach(entry -> store.remove(LINES, resident, entry.getKey()));
	}

	BigDecimal amount(JsonNode line) {
		return number(attribute(line, "quantity")).multiply(number(attribute(line, "price")));
	}

	/**
	 * The rate of the line's tax, 0 when it has none.
	 */
	BigDecimal rate(JsonNode line, String resident) {
		ObjectNode tax = Hal.text(line, "tax").isEmpty() ? null : store.find(RepositoryController.relative(Hal.text(line, "tax")), resident);
		return tax == null ? BigDecimal.ZERO : number(attribute(tax, "rate"));
	}

	/**
	 * The sums base, tax and total over the lines of the documents.
	 */
	ArrayNode summary(List<Map.Entry<String, ObjectNode>> documents, String resident) {
		BigDecimal base = BigDecimal.ZERO, tax = BigDecimal.ZERO;
		for (Map.Entry<String, ObjectNode> document : documents) {
			for (Map.Entry<String, ObjectNode> line : lines(resident, document.getKey())) {
				BigDecimal amount = amount(line.getValue());
				base = base.add(amount);
				tax = tax.add(amount.multiply(rate(line.getValue(), resident)));
			}
		}
		ArrayNode summary = Hal.nodes.arrayNode();
		summary.addObject().put("name", "base").put("value", base);
		summary.addObject().put("name", "tax").put("value", tax);
		summary.addObject().put("name", "total").put("value", base.add(tax));
		return summary;
	}

	/**
	 * The document's taxes: for each tax of its lines, the base (the amounts) and the value.
	 */
	Map<String, BigDecimal[]> taxes(String resident, String documentId) {
		Map<String, BigDecimal[]> taxes = new LinkedHashMap<>();
		for (Map.Entry<String, ObjectNode> line : lines(resident, documentId)) {
			BigDecimal amount = amount(line.getValue());
			BigDecimal[] tax = taxes.computeIfAbsent(Hal.text(line.getValue(), "tax"), key -> new BigDecimal[] { BigDecimal.ZERO, BigDecimal.ZERO });
			tax[0] = tax[0].add(amount);
			tax[1] = tax[1].add(amount.multiply(rate(line.getValue(), resident)));
		}
		return taxes;
	}

	static String attribute(JsonNode entity, String name) {
		for (JsonNode attribute : entity.path("attributes")) {
			if (Hal.text(attribute, "name").equals(name)) {
				return Hal.text(attribute, "value");
			}
		}
		return "";
	}

	/**
	 * Sets the attribute, adding it when the entity has none of that name.
	 */
	static void attribute(ObjectNode entity, String name, String value) {
		for (JsonNode attribute : entity.withArray("attributes")) {
			if (Hal.text(attribute, "name").equals(name)) {
				((ObjectNode) attribute).put("value", value);
				return;
			}
		}
		entity.withArray("attributes").addObject().put("name", name).put("value", value);
	}

	static BigDecimal number(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}
}
