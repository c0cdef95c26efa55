/*
 * Stand-in for the business server the client talks to: what documents have beyond the repository
 * requests: the totals of a search, lines (template, insert, update, delete), taxes, finishing and
 * the report.
 */
package rs.rensania.pezar.server;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.pezar.commons.message.DataChangedNotification.Change;

/**
 * Lines, taxes and the report belong to a document of the request's resident; changing lines or
 * finishing needs write access to documents, and a finished document's lines can not change.
 */
@RestController
@RequestMapping("/core/docs")
public class DocumentController {

	/**
	 * Attributes of a line the server computes, not kept.
	 */
	private static final List<String> COMPUTED = List.of("taxRate", "amount");

	@Autowired
	private Store store;

	@Autowired
	private Documents documents;

	@Autowired
	private RepositoryController repositories;

	@Autowired
	private DocumentReport report;

	/**
	 * The sums over every document the search finds (not only one page).
	 */
	@GetMapping("/search/{rel}/summary")
	public ResponseEntity<JsonNode> summary(@PathVariable String rel, @RequestParam MultiValueMap<String, String> params,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, params.getFirst("db"));
		return Hal.json(documents.summary(repositories.found("docs", rel, resident, params), resident));
	}

	@GetMapping("/{id}/lines")
	public ResponseEntity<JsonNode> lines(@PathVariable String id, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user, HttpServletRequest request) {
		String resident = store.resident(user, db);
		ObjectNode document = repositories.existing("docs", resident, id);
		List<ObjectNode> lines = new ArrayList<>();
		documents.lines(resident, id).forEach(line -> lines.add(render(resident, id, document, line.getKey(), line.getValue())));
		return Hal.hal(Hal.collection("lines", lines, Hal.requestUrl(request, null)));
	}

	/**
	 * A new line of the kind d, with the fields of its form: entity links, the tax, and attributes.
	 */
	@GetMapping("/{id}/lines/template")
	public ResponseEntity<JsonNode> lineTemplate(@PathVariable String id, @RequestParam String d,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = repositories.existing("docs", resident, id);
		ObjectNode template = Hal.nodes.objectNode().put("discriminator", d).put("variation", "").put("code", "")
				.put("description", "").put("parent", "").put("tax", "").put("childCount", 0)
				.put("documentDiscriminator", Hal.text(document, "discriminator"));
		template.putArray("attributes");
		for (JsonNode line : store.details.path("documents/" + Hal.text(document, "discriminator")).path("lines")) {
			if (Hal.text(line, "discriminator").equals(d)) {
				line.path("form").path("fields").forEach(field -> {
					String name = Hal.text(field, "fieldId");
					if (!template.has(name) && !Documents.addLink(template, name)) {
						Documents.attribute(template, name, RepositoryController.initial(Hal.text(field, "type")));
					}
				});
			}
		}
		return Hal.hal(template);
	}

	@PostMapping("/{id}/lines")
	public ResponseEntity<JsonNode> insertLine(@PathVariable String id, @RequestBody ObjectNode body,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = open(resident, id, user);
		String lineId = store.nextId();
		ObjectNode line = incoming(resident, id, body);
		store.put(Documents.LINES, resident, lineId, line);
		repositories.publish(Change.UPDATE, "docs", resident, id, document, user);
		return ResponseEntity.created(URI.create(Documents.self(id) + "/lines/" + lineId)).contentType(Hal.HAL_JSON)
				.body(render(resident, id, document, lineId, line));
	}

	@GetMapping("/{id}/lines/{lineId}")
	public ResponseEntity<JsonNode> line(@PathVariable String id, @PathVariable String lineId,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = repositories.existing("docs", resident, id);
		return Hal.hal(render(resident, id, document, lineId, existingLine(resident, id, lineId)));
	}

	@PutMapping("/{id}/lines/{lineId}")
	public ResponseEntity<JsonNode> updateLine(@PathVariable String id, @PathVariable String lineId, @RequestBody ObjectNode body,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = open(resident, id, user);
		existingLine(resident, id, lineId);
		ObjectNode line = incoming(resident, id, body);
		store.put(Documents.LINES, resident, lineId, line);
		repositories.publish(Change.UPDATE, "docs", resident, id, document, user);
		return Hal.hal(render(resident, id, document, lineId, line));
	}

	@DeleteMapping("/{id}/lines/{lineId}")
	public ResponseEntity<JsonNode> deleteLine(@PathVariable String id, @PathVariable String lineId,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = open(resident, id, user);
		existingLine(resident, id, lineId);
		store.remove(Documents.LINES, resident, lineId);
		repositories.publish(Change.UPDATE, "docs", resident, id, document, user);
		return ResponseEntity.noContent().build();
	}

	@GetMapping("/{id}/taxes")
	public ResponseEntity<JsonNode> taxes(@PathVariable String id, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user, HttpServletRequest request) {
		String resident = store.resident(user, db);
		repositories.existing("docs", resident, id);
		List<ObjectNode> taxes = new ArrayList<>();
		for (Map.Entry<String, BigDecimal[]> tax : documents.taxes(resident, id).entrySet()) {
			ObjectNode out = Hal.nodes.objectNode().put("base", tax.getValue()[0]).put("value", tax.getValue()[1]);
			if (!tax.getKey().isEmpty()) {
				out.put("tax", Hal.base() + "/core/" + tax.getKey());
				Hal.link(out, "tax", Hal.text(out, "tax"));
			}
			taxes.add(out);
		}
		return Hal.hal(Hal.collection("taxes", taxes, Hal.requestUrl(request, null)));
	}

	/**
	 * Posts the document: from then on it is finished (status 1) and can not change. It needs at
	 * least one line.
	 */
	@GetMapping("/{id}/finish")
	public ResponseEntity<JsonNode> finish(@PathVariable String id, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = open(resident, id, user);
		if (documents.lines(resident, id).isEmpty()) {
			throw ApiException.badRequest("A document needs at least one line to be finished.");
		}
		document.put("status", 1);
		repositories.publish(Change.UPDATE, "docs", resident, id, document, user);
		return Hal.hal(repositories.render("docs", resident, id, document, null));
	}

	/**
	 * The document's report, a JasperPrint as JasperReports serializes it.
	 */
	@GetMapping("/{id}/report")
	public ResponseEntity<byte[]> report(@PathVariable String id, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode document = repositories.render("docs", resident, id, repositories.existing("docs", resident, id), null);
		List<ObjectNode> lines = new ArrayList<>();
		documents.lines(resident, id).forEach(line -> lines.add(render(resident, id, document, line.getKey(), line.getValue())));
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_OCTET_STREAM)
				.body(report.print(store.resident(resident), document, lines, documents.taxes(resident, id)));
	}

	/**
	 * The document, when it is still in progress and the user may change documents.
	 */
	private ObjectNode open(String resident, String id, ObjectNode user) {
		ObjectNode document = repositories.existing("docs", resident, id);
		store.requireWrite(user, resident, "docs");
		if (!Hal.text(document, "status").equals(Documents.IN_PROGRESS)) {
			throw ApiException.badRequest("A finished document can not be changed.");
		}
		return document;
	}

	private ObjectNode existingLine(String resident, String id, String lineId) {
		ObjectNode line = store.find(Documents.LINES, resident, lineId);
		if (line == null || !Hal.text(line, "document").equals("docs/" + id)) {
			throw ApiException.notFound("docs/" + id + "/lines/" + lineId);
		}
		return line;
	}

	/**
	 * The line as stored: it takes the code and description of its item, and the item's tax when it
	 * has none of its own.
	 */
	private ObjectNode incoming(String resident, String id, ObjectNode body) {
		ObjectNode line = RepositoryController.incoming(Documents.LINES, body);
		Documents.incoming(line);
		line.put("document", "docs/" + id);
		for (Iterator<JsonNode> attributes = line.withArray("attributes").elements(); attributes.hasNext();) {
			if (COMPUTED.contains(Hal.text(attributes.next(), "name"))) {
				attributes.remove();
			}
		}
		List<String> errors = new ArrayList<>();
		ObjectNode item = line.path("items").size() == 0 ? null : store.find(Hal.text(line.path("items").get(0), "reference"), resident);
		if (item == null) {
			errors.add("Choose an item.");
		} else {
			line.put("code", Hal.text(item, "code")).put("description", Hal.text(item, "description"));
			if (Hal.text(line, "tax").isEmpty()) {
				line.put("tax", Hal.text(item, "tax"));
			}
		}
		if (!Hal.text(line, "tax").isEmpty() && store.find(Hal.text(line, "tax"), resident) == null) {
			errors.add("Unknown tax " + Hal.text(line, "tax"));
		}
		for (String number : List.of("quantity", "price")) {
			try {
				new BigDecimal(Documents.attribute(line, number));
			} catch (NumberFormatException e) {
				errors.add("The " + number + " must be a number.");
			}
		}
		if (!errors.isEmpty()) {
			throw ApiException.badRequest(errors.toArray(new String[0]));
		}
		return line;
	}

	/**
	 * The line as the client gets it: tax and item as absolute hrefs and links, with its computed
	 * attributes taxRate and amount.
	 */
	private ObjectNode render(String resident, String id, ObjectNode document, String lineId, ObjectNode line) {
		ObjectNode out = Hal.link(Hal.nodes.objectNode(), "self", Documents.self(id) + "/lines/" + lineId);
		out.setAll(line.deepCopy());
		out.remove("document");
		out.put("documentDiscriminator", Hal.text(document, "discriminator"));
		Documents.renderLinks(out);
		Documents.attribute(out, "taxRate", documents.rate(line, resident).toPlainString());
		Documents.attribute(out, "amount", documents.amount(line).toPlainString());
		if (!Hal.text(out, "tax").isEmpty()) {
			out.put("tax", Hal.base() + "/core/" + Hal.text(out, "tax"));
			Hal.link(out, "tax", Hal.text(out, "tax"));
		}
		Hal.link(out, "document", Documents.self(id));
		out.set("_links", out.remove("_links"));
		return out;
	}
}
