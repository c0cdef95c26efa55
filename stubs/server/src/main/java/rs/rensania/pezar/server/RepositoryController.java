/*
 * Stand-in for the business server the client talks to: the Spring-Data-REST style repositories under
 * /core (root, searches, paging, template, insert, update, delete), stocks and parameters, one
 * generic controller over the Store; documents get their sums and links from Documents.
 */
package rs.rensania.pezar.server;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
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
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.pezar.commons.constant.RoleLevel;
import rs.rensania.pezar.commons.message.AccountChangeNotification;
import rs.rensania.pezar.commons.message.DataChangedNotification;
import rs.rensania.pezar.commons.message.DataChangedNotification.Change;
import rs.rensania.pezar.commons.message.ModelChangedNotification;
import rs.rensania.pezar.commons.message.UIUpdateNotification;

/**
 * Every request works on the resident of its db parameter (default: the user's default resident).
 * Entities are rendered with their links: self, the references parent/category/tax, children; users
 * with roles, roles with parent. Every repository is paged.
 */
@RestController
@RequestMapping("/core")
public class RepositoryController {

	/**
	 * Repository path to the rel the client knows it by.
	 */
	private static final Map<String, String> RELS = new LinkedHashMap<>();
	static {
		for (String rel : List.of("categories", "items", "inventories", "parties", "lookups", "taxes", "users", "roles")) {
			RELS.put(rel, rel);
		}
		RELS.put("docs", "documents");
	}

	/**
	 * Properties holding a reference to another entity, also given as a link of the same rel.
	 */
	private static final List<String> REFERENCES = List.of("parent", "category", "tax");

	/**
	 * Properties of the client's beans beyond those of every entity (discriminator, variation, code,
	 * description, parent); other form fields are attributes.
	 */
	private static final Map<String, List<String>> PROPERTIES = Map.of(
			"categories", List.of("name"),
			"items", List.of("tax", "category"),
			"inventories", List.of("name", "location", "qtyWatch", "qtyMinusAllowed", "taxInPrice", "priceType", "itemType"),
			"lookups", List.of("value"));

	private static final List<String> ENTITY_SEARCHES = List.of("all", "discriminator", "code", "codeSequence", "keywords", "attributes", "roots");

	private static final Map<String, List<String>> SEARCHES = Map.of(
			"users", List.of("all", "resident"),
			"roles", List.of("all", "resident", "residentRoleLevel"));

	/**
	 * One criterion of the attributes search: (field)op(values), op one of >: <: : ~
	 */
	private static final Pattern CRITERION = Pattern.compile("\\(([^)]*)\\)(>:|<:|:|~)\\(([^)]*)\\)");

	private static final int PAGE_SIZE = 20;

	@Autowired
	private Store store;

	@Autowired
	private SimpMessagingTemplate messaging;

	@Autowired
	private Documents documents;

	@GetMapping
	public ResponseEntity<JsonNode> root() {
		String core = Hal.base() + "/core";
		ObjectNode root = Hal.link(Hal.nodes.objectNode(), "self", core);
		RELS.forEach((path, rel) -> root.with("_links").putObject(rel)
				.put("href", core + "/" + path + "{?page,size,sort}").put("templated", true));
		return Hal.hal(Hal.link(root, "parameters", core + "/parameters"));
	}

	/**
	 * Every entity of the repository, as one page unless page or size is given.
	 */
	@GetMapping("/{repo}")
	public ResponseEntity<JsonNode> all(@PathVariable String repo, @RequestParam MultiValueMap<String, String> params,
			@RequestAttribute("user") ObjectNode user, HttpServletRequest request) {
		String resident = store.resident(user, params.getFirst("db"));
		List<Map.Entry<String, ObjectNode>> found = store.entries(checked(repo), Store.scope(repo, resident));
		return page(repo, resident, found, params, user, request, Math.max(found.size(), 1));
	}

	@GetMapping("/{repo}/search")
	public ResponseEntity<JsonNode> searches(@PathVariable String repo) {
		String search = Hal.base() + "/core/" + checked(repo) + "/search";
		ObjectNode body = Hal.link(Hal.nodes.objectNode(), "self", search);
		SEARCHES.getOrDefault(repo, ENTITY_SEARCHES).forEach(rel -> Hal.link(body, rel, search + "/" + rel));
		return Hal.hal(body);
	}

	@GetMapping("/{repo}/search/{rel}")
	public ResponseEntity<JsonNode> search(@PathVariable String repo, @PathVariable String rel,
			@RequestParam MultiValueMap<String, String> params, @RequestAttribute("user") ObjectNode user,
			HttpServletRequest request) {
		String resident = store.resident(user, params.getFirst("db"));
		return page(repo, resident, found(repo, rel, resident, params), params, user, request, PAGE_SIZE);
	}

	/**
	 * What the search finds, id to entity.
	 */
	List<Map.Entry<String, ObjectNode>> found(String repo, String rel, String resident, MultiValueMap<String, String> params) {
		if (!SEARCHES.getOrDefault(checked(repo), ENTITY_SEARCHES).contains(rel)) {
			throw ApiException.notFound("search " + rel);
		}
		Predicate<ObjectNode> filter = filter(rel, params);
		Set<String> discriminators = discriminators(params);
		if (!discriminators.isEmpty()) {
			filter = filter.and(entity -> discriminators.contains(Hal.text(entity, "discriminator").toLowerCase()));
		}
		if (params.containsKey("status")) {
			filter = filter.and(entity -> Hal.text(entity, "status").equals(params.getFirst("status")));
		}
		Predicate<ObjectNode> matches = filter;
		return store.entries(repo, Store.scope(repo, resident)).stream()
				.filter(entry -> matches.test(entry.getValue())).collect(Collectors.toList());
	}

	private Predicate<ObjectNode> filter(String rel, MultiValueMap<String, String> params) {
		String code = params.getFirst("c") == null ? "" : params.getFirst("c").trim();
		switch (rel) {
		case "code":
			return entity -> Hal.text(entity, "code").equalsIgnoreCase(code);
		case "codeSequence":
			return entity -> Hal.text(entity, "code").toLowerCase().startsWith(code.toLowerCase());
		case "keywords":
			List<String> words = words(params.getFirst("s"));
			return entity -> words.stream().allMatch(word -> texts(entity).stream().anyMatch(text -> text.contains(word)));
		case "attributes":
			return attributes(params.getFirst("s"));
		case "roots":
			return entity -> Hal.text(entity, "parent").isEmpty();
		case "resident":
			Set<String> residents = Set.copyOf(Arrays.asList(String.valueOf(params.getFirst("residentId")).split(",")));
			return entity -> entity.has("level") ? residents.contains(Hal.text(entity, "residentId"))
					: store.roles(entity).stream().anyMatch(role -> residents.contains(Hal.text(role, "residentId")));
		case "residentRoleLevel":
			return entity -> Hal.text(entity, "residentId").equals(params.getFirst("residentId"))
					&& (params.getFirst("roleLevel") == null || Hal.text(entity, "level").equals(params.getFirst("roleLevel")));
		default:
			return entity -> true;
		}
	}

	/**
	 * The d parameters (there may be several: the repository's own and the caller's), each possibly
	 * joining discriminators with "+" (a space once decoded) or ",".
	 */
	private static Set<String> discriminators(MultiValueMap<String, String> params) {
		Set<String> discriminators = new HashSet<>();
		params.getOrDefault("d", List.of()).forEach(d -> discriminators.addAll(words(d)));
		return discriminators;
	}

	private static List<String> words(String text) {
		return text == null ? List.of() : Arrays.stream(text.toLowerCase().split("[,+\\s]+"))
				.filter(word -> !word.isEmpty()).collect(Collectors.toList());
	}

	/**
	 * Lower-cased texts a keyword may match: the entity's own text properties and attribute values.
	 */
	private static List<String> texts(ObjectNode entity) {
		List<String> texts = new ArrayList<>();
		entity.fields().forEachRemaining(field -> {
			if (field.getValue().isValueNode() && !REFERENCES.contains(field.getKey())) {
				texts.add(field.getValue().asText().toLowerCase());
			}
		});
		entity.path("attributes").forEach(attribute -> texts.add(Hal.text(attribute, "value").toLowerCase()));
		return texts;
	}

	/**
	 * All criteria must hold. >: and <: compare numbers when both sides are numbers, else text (dates
	 * are yyyy-MM-dd); : is equality; ~ wants every comma-joined word in the value.
	 */
	private static Predicate<ObjectNode> attributes(String search) {
		Predicate<ObjectNode> all = entity -> true;
		Matcher m = CRITERION.matcher(search == null ? "" : search);
		while (m.find()) {
			String field = m.group(1), op = m.group(2), values = m.group(3);
			all = all.and(entity -> {
				String value = value(entity, field);
				switch (op) {
				case ">:":
					return !value.isEmpty() && compare(value, values) >= 0;
				case "<:":
					return !value.isEmpty() && compare(value, values) <= 0;
				case ":":
					return value.equalsIgnoreCase(values);
				default:
					return words(values).stream().allMatch(word -> value.toLowerCase().contains(word));
				}
			});
		}
		return all;
	}

	/**
	 * An attribute's value, or a property's when no attribute has that name.
	 */
	private static String value(ObjectNode entity, String field) {
		for (JsonNode attribute : entity.path("attributes")) {
			if (Hal.text(attribute, "name").equals(field)) {
				return Hal.text(attribute, "value");
			}
		}
		return Hal.text(entity, field);
	}

	private static int compare(String value, String bound) {
		try {
			return new BigDecimal(value).compareTo(new BigDecimal(bound));
		} catch (NumberFormatException e) {
			return value.compareTo(bound);
		}
	}

	private ResponseEntity<JsonNode> page(String repo, String resident, List<Map.Entry<String, ObjectNode>> found,
			MultiValueMap<String, String> params, ObjectNode user, HttpServletRequest request, int defaultSize) {
		int size = params.containsKey("size") ? Math.max(1, Integer.parseInt(params.getFirst("size"))) : defaultSize;
		int number = params.containsKey("page") ? Math.max(0, Integer.parseInt(params.getFirst("page"))) : 0;
		int total = found.size();
		int pages = (total + size - 1) / size;
		List<ObjectNode> content = found.subList(Math.min(number * size, total), Math.min((number + 1) * size, total)).stream()
				.map(entry -> render(repo, resident, entry.getKey(), entry.getValue(), params.getFirst("inv")))
				.collect(Collectors.toList());
		ObjectNode body = Hal.collection(RELS.get(repo), content, Hal.requestUrl(request, null));
		if (number > 0 && number <= pages) {
			Hal.link(body, "prev", Hal.requestUrl(request, number - 1));
		}
		if (number + 1 < pages) {
			Hal.link(body, "next", Hal.requestUrl(request, number + 1));
		}
		if (store.canWrite(user, resident, repo)) {
			Hal.link(body, "new", Hal.base() + "/core/" + repo + "/template");
		}
		if (repo.equals("docs")) {
			Hal.link(body, "summary", Documents.summaryHref(request));
		}
		body.putObject("page").put("size", size).put("totalElements", total).put("totalPages", pages).put("number", number);
		return Hal.hal(body);
	}

	/**
	 * A new entity without a self link. d is the form id, "discriminator" or "discriminator/variation";
	 * the form's fields that are not properties of the entity become its attributes.
	 */
	@GetMapping("/{repo}/template")
	public ResponseEntity<JsonNode> template(@PathVariable String repo, @RequestParam MultiValueMap<String, String> params,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, params.getFirst("db"));
		ObjectNode template = Hal.nodes.objectNode();
		switch (checked(repo)) {
		case "users":
			template.put("username", "").put("firstName", "").put("lastName", "").put("email", "").put("enabled", true)
					.put("defaultResident", resident).putArray("roles");
			break;
		case "roles":
			template.put("name", "").put("level", RoleLevel.USER).put("residentId", resident).put("parent", "");
			ArrayNode permissions = template.putArray("permissions");
			store.permissions.forEach(permission -> permissions.add(((ObjectNode) permission.deepCopy()).put("authority", Store.NONE)));
			break;
		default:
			List<String> ds = params.getOrDefault("d", List.of(""));
			String formId = ds.stream().filter(d -> d.contains("/")).findFirst().orElse(ds.get(ds.size() - 1));
			String[] parts = formId.split("/", 2);
			template.put("discriminator", parts[0]).put("variation", parts.length > 1 ? parts[1] : "")
					.put("code", "").put("description", "").put("parent", "");
			PROPERTIES.getOrDefault(repo, List.of()).forEach(property -> template.put(property, ""));
			ArrayNode attributes = template.putArray("attributes");
			template.put("childCount", 0);
			if (repo.equals("docs")) {
				template.put("status", 0).set("summary", documents.summary(List.of(), resident));
			}
			JsonNode browser = store.browsers.path(RELS.get(repo) + "/" + parts[0]);
			for (JsonNode form : browser.path("forms")) {
				if (Hal.text(form, "formId").equals(formId)) {
					form.path("fields").forEach(field -> {
						String name = Hal.text(field, "fieldId"), initial = initial(Hal.text(field, "type"));
						if (template.has(name)) {
							if (Hal.text(template, name).isEmpty()) {
								template.put(name, initial);
							}
						} else if (!Documents.addLink(template, name)) {
							attributes.addObject().put("name", name).put("value", initial);
						}
					});
				}
			}
		}
		return Hal.hal(template);
	}

	static String initial(String type) {
		switch (type) {
		case "boolean":
			return "false";
		case "integer":
		case "decimal":
		case "percent":
			return "0";
		default:
			return "";
		}
	}

	@PostMapping("/{repo}")
	public ResponseEntity<JsonNode> insert(@PathVariable String repo, @RequestBody ObjectNode body,
			@RequestParam(required = false) String db, @RequestParam(required = false) String inv,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		String scope = Store.scope(checked(repo), resident);
		store.requireWrite(user, resident, repo);
		ObjectNode entity = incoming(repo, body);
		String id = repo.equals("users") ? Hal.text(entity, "username") : store.nextId();
		if (repo.equals("docs")) {
			entity.put("status", 0);
		}
		if (repo.equals("users")) {
			if (!id.matches("[\\w.@-]+")) {
				throw ApiException.badRequest("The username is missing or has characters other than letters, digits, '.', '@', '-', '_'.");
			}
			if (store.user(id) != null) {
				throw ApiException.badRequest("The username " + id + " is taken.");
			}
			if (Hal.text(entity, "password").isEmpty()) {
				throw ApiException.badRequest("A new user needs a password.");
			}
		}
		validate(repo, resident, id, entity);
		store.put(repo, scope, id, entity);
		ObjectNode out = render(repo, resident, id, entity, inv);
		publish(Change.INSERT, repo, resident, id, entity, user);
		return ResponseEntity.created(URI.create(self(repo, id))).contentType(Hal.HAL_JSON).body(out);
	}

	@GetMapping("/{repo}/{id}")
	public ResponseEntity<JsonNode> one(@PathVariable String repo, @PathVariable String id,
			@RequestParam(required = false) String db, @RequestParam(required = false) String inv,
			@RequestAttribute("user") ObjectNode user) {
		// A user's own record is read at sign-in, while the client still sends the previous user's db.
		boolean own = repo.equals("users") && id.equals(Hal.text(user, "username"));
		String resident = store.resident(user, own ? null : db);
		return Hal.hal(render(repo, resident, id, existing(repo, resident, id), inv));
	}

	@PutMapping("/{repo}/{id}")
	public ResponseEntity<JsonNode> update(@PathVariable String repo, @PathVariable String id, @RequestBody ObjectNode body,
			@RequestParam(required = false) String db, @RequestParam(required = false) String inv,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode old = existing(repo, resident, id);
		store.requireWrite(user, resident, repo);
		ObjectNode entity = incoming(repo, body);
		if (repo.equals("users")) {
			entity.put("username", id);
			if (Hal.text(entity, "password").isEmpty()) {
				entity.put("password", Hal.text(old, "password"));
			}
		}
		if (repo.equals("roles") && Hal.text(entity, "residentId").isEmpty()) {
			entity.put("residentId", Hal.text(old, "residentId"));
		}
		if (repo.equals("docs")) {
			if (!Hal.text(old, "status").equals(Documents.IN_PROGRESS)) {
				throw ApiException.badRequest("A finished document can not be changed.");
			}
			entity.put("status", 0);
		}
		validate(repo, resident, id, entity);
		store.put(repo, Store.scope(repo, resident), id, entity);
		ObjectNode out = render(repo, resident, id, entity, inv);
		publish(Change.UPDATE, repo, resident, id, entity, user);
		return Hal.hal(out);
	}

	@DeleteMapping("/{repo}/{id}")
	public ResponseEntity<JsonNode> delete(@PathVariable String repo, @PathVariable String id,
			@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		String scope = Store.scope(repo, resident);
		ObjectNode entity = existing(repo, resident, id);
		store.requireWrite(user, resident, repo);
		String reference = repo + "/" + id;
		if (repo.equals("users") && id.equals(Hal.text(user, "username"))) {
			throw ApiException.badRequest("You can not delete yourself.");
		}
		if (repo.equals("roles") && store.entries("users", "").stream()
				.anyMatch(entry -> store.roles(entry.getValue()).contains(entity))) {
			throw ApiException.badRequest("The role is given to users; take it from them first.");
		}
		for (String referrer : RELS.keySet()) {
			for (Map.Entry<String, ObjectNode> entry : store.entries(referrer, Store.scope(referrer, resident))) {
				if (REFERENCES.stream().anyMatch(ref -> Hal.text(entry.getValue(), ref).equals(reference))) {
					throw ApiException.badRequest("It is still used by " + RELS.get(referrer) + " "
							+ Hal.text(entry.getValue(), entry.getValue().has("code") ? "code" : "name") + ".");
				}
			}
		}
		store.remove(repo, scope, id);
		if (repo.equals("docs")) {
			documents.removeLines(resident, id);
		}
		publish(Change.DELETE, repo, resident, id, entity, user);
		return ResponseEntity.noContent().build();
	}

	@GetMapping("/{repo}/{id}/children")
	public ResponseEntity<JsonNode> children(@PathVariable String repo, @PathVariable String id,
			@RequestParam(required = false) String db, @RequestParam(required = false) String inv,
			@RequestAttribute("user") ObjectNode user, HttpServletRequest request) {
		String resident = store.resident(user, db);
		existing(repo, resident, id);
		List<ObjectNode> children = store.entries(repo, Store.scope(repo, resident)).stream()
				.filter(entry -> Hal.text(entry.getValue(), "parent").equals(repo + "/" + id))
				.map(entry -> render(repo, resident, entry.getKey(), entry.getValue(), inv))
				.collect(Collectors.toList());
		return Hal.hal(Hal.collection(RELS.get(repo), children, Hal.requestUrl(request, null)));
	}

	@GetMapping("/users/{username}/roles")
	public ResponseEntity<JsonNode> userRoles(@PathVariable String username, HttpServletRequest request) {
		List<ObjectNode> roles = new ArrayList<>();
		existing("users", "", username).path("roles").forEach(reference -> {
			String id = reference.asText().substring("roles/".length());
			ObjectNode role = store.find("roles", "", id);
			if (role != null) {
				roles.add(render("roles", "", id, role, null));
			}
		});
		return Hal.hal(Hal.collection("roles", roles, Hal.requestUrl(request, null)));
	}

	/**
	 * Stock of an item in an inventory, id "{inventoryId}-{itemId}".
	 */
	@GetMapping("/stocks/{id}")
	public ResponseEntity<JsonNode> stock(@PathVariable String id, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user) {
		ObjectNode stock = existing("stocks", store.resident(user, db), id).deepCopy();
		return Hal.hal(Hal.link(stock, "self", self("stocks", id)));
	}

	@GetMapping("/parameters")
	public ResponseEntity<JsonNode> parameters(@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		ArrayNode sets = store.parameters.get(store.resident(user, db));
		ObjectNode body = Hal.nodes.objectNode();
		ArrayNode parameters = body.putArray("parameters");
		synchronized (sets) {
			sets.forEach(set -> set.path("groups").forEach(group -> parameters.addAll((ArrayNode) group.get("parameters").deepCopy())));
		}
		Hal.link(body, "self", self("parameters", null));
		return Hal.hal(Hal.link(body, "sets", self("parameters", "sets")));
	}

	@GetMapping("/parameters/sets")
	public ResponseEntity<JsonNode> parameterSets(@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		ArrayNode sets = store.parameters.get(store.resident(user, db));
		ObjectNode body = Hal.nodes.objectNode();
		synchronized (sets) {
			body.set("sets", sets.deepCopy());
		}
		return Hal.hal(Hal.link(body, "self", self("parameters", "sets")));
	}

	/**
	 * Takes the values of the parameters sent (by name), checked against each one's type.
	 */
	@PutMapping("/parameters")
	public ResponseEntity<JsonNode> saveParameters(@RequestBody ObjectNode body, @RequestParam(required = false) String db,
			@RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		if (!store.isAdmin(user, resident)) {
			throw ApiException.forbidden("Only administrators may change parameters");
		}
		Map<String, String> values = new LinkedHashMap<>();
		body.path("parameters").forEach(parameter -> values.put(Hal.text(parameter, "name"), Hal.text(parameter, "value")));
		ArrayNode sets = store.parameters.get(resident);
		synchronized (sets) {
			List<String> errors = new ArrayList<>();
			List<ObjectNode> changed = new ArrayList<>();
			sets.forEach(set -> set.path("groups").forEach(group -> group.path("parameters").forEach(parameter -> {
				String name = Hal.text(parameter, "name");
				if (values.containsKey(name)) {
					String value = values.get(name);
					if (!fits(Hal.text(parameter.path("descriptor"), "type"), value)) {
						errors.add("Bad value for " + name + ": " + value);
					}
					changed.add((ObjectNode) parameter);
				}
			})));
			if (!errors.isEmpty()) {
				throw ApiException.badRequest(errors.toArray(new String[0]));
			}
			changed.forEach(parameter -> parameter.put("value", values.get(Hal.text(parameter, "name"))));
		}
		ModelChangedNotification notification = new ModelChangedNotification();
		notification.setResidentId(resident);
		messaging.convertAndSend("/topic/notifications-params-changed/" + resident, notification);
		return parameters(resident, user);
	}

	private static boolean fits(String type, String value) {
		try {
			switch (type) {
			case "integer":
				Integer.parseInt(value);
				return true;
			case "decimal":
				new BigDecimal(value);
				return true;
			case "boolean":
				return value.equals("true") || value.equals("false");
			default:
				return true;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private String checked(String repo) {
		if (!RELS.containsKey(repo)) {
			throw ApiException.notFound("repository " + repo);
		}
		return repo;
	}

	ObjectNode existing(String repo, String resident, String id) {
		ObjectNode entity = store.find(repo, Store.scope(repo, resident), id);
		if (entity == null) {
			throw ApiException.notFound(repo + "/" + id);
		}
		return entity;
	}

	private static String self(String repo, String id) {
		return Hal.base() + "/core/" + repo + (id == null ? "" : "/" + id);
	}

	/**
	 * The entity as the client gets it: references as absolute hrefs and links, computed childCount,
	 * an item's stock for inventory inv, a user's roles without password, a role's roleId.
	 */
	ObjectNode render(String repo, String resident, String id, ObjectNode entity, String inv) {
		String self = self(repo, id);
		ObjectNode out = Hal.link(Hal.nodes.objectNode(), "self", self);
		out.setAll(entity.deepCopy());
		for (String reference : REFERENCES) {
			if (!Hal.text(out, reference).isEmpty()) {
				out.put(reference, Hal.base() + "/core/" + Hal.text(out, reference));
				Hal.link(out, reference, Hal.text(out, reference));
			}
		}
		switch (repo) {
		case "users":
			out.remove("password");
			ArrayNode roles = out.putArray("roles");
			entity.path("roles").forEach(role -> roles.add(Hal.base() + "/core/" + role.asText()));
			Hal.link(out, "roles", self + "/roles");
			break;
		case "roles":
			out.put("roleId", Long.parseLong(id));
			out.path("permissions").forEach(permission -> store.permissions.forEach(available -> {
				if (Hal.text(available, "id").equals(Hal.text(permission, "id"))) {
					((ObjectNode) permission).put("description", Hal.text(available, "description"));
				}
			}));
			break;
		default:
			String reference = repo + "/" + id;
			out.put("childCount", store.entries(repo, Store.scope(repo, resident)).stream()
					.filter(entry -> Hal.text(entry.getValue(), "parent").equals(reference)).count());
			Hal.link(out, "children", self + "/children");
			if (repo.equals("docs")) {
				documents.render(out, resident, id);
			}
			if (repo.equals("items") && inv != null && !inv.isEmpty()) {
				ObjectNode stock = store.find("stocks", resident, inv + "-" + id);
				out.set("stock", stock != null ? stock.deepCopy()
						: Hal.nodes.objectNode().put("qtyTotal", 0).put("qtyAllocated", 0).put("sellPrice", 0));
			}
		}
		out.set("_links", out.remove("_links"));
		return out;
	}

	/**
	 * The entity as stored from what the client sent: links and computed values dropped, references
	 * made relative to /core.
	 */
	static ObjectNode incoming(String repo, ObjectNode body) {
		ObjectNode entity = body.deepCopy();
		entity.remove(List.of("_links", "links", "_embedded", "id", "formId", "childCount", "stock", "content", "roleId"));
		for (String reference : REFERENCES) {
			if (entity.has(reference)) {
				entity.put(reference, relative(Hal.text(entity, reference)));
			}
		}
		if (repo.equals("users")) {
			ArrayNode roles = Hal.nodes.arrayNode();
			entity.path("roles").forEach(role -> roles.add(relative(role.asText())));
			entity.set("roles", roles);
		}
		if (repo.equals("docs")) {
			Documents.incoming(entity);
		}
		if (repo.equals("roles")) {
			ArrayNode permissions = Hal.nodes.arrayNode();
			entity.path("permissions").forEach(permission -> permissions.addObject()
					.put("id", Hal.text(permission, "id")).put("authority", Hal.text(permission, "authority")));
			entity.set("permissions", permissions);
		}
		return entity;
	}

	static String relative(String href) {
		int core = href.indexOf("/core/");
		String path = core < 0 ? href : href.substring(core + "/core/".length());
		int query = path.indexOf('?');
		return query < 0 ? path : path.substring(0, query);
	}

	private void validate(String repo, String resident, String id, ObjectNode entity) {
		List<String> errors = new ArrayList<>();
		String scope = Store.scope(repo, resident);
		switch (repo) {
		case "users":
			if (!entity.path("roles").elements().hasNext()) {
				errors.add("A user needs at least one role.");
			}
			entity.path("roles").forEach(role -> {
				if (store.find(role.asText(), resident) == null) {
					errors.add("Unknown role " + role.asText());
				}
			});
			break;
		case "roles":
			if (Hal.text(entity, "name").isBlank()) {
				errors.add("A role needs a name.");
			}
			if (store.resident(Hal.text(entity, "residentId")) == null) {
				errors.add("Unknown resident " + Hal.text(entity, "residentId"));
			}
			if (Hal.text(entity, "level").isEmpty()) {
				entity.put("level", RoleLevel.USER);
			}
			break;
		default:
			String code = Hal.text(entity, "code");
			if (code.isBlank()) {
				errors.add("The code is required.");
			} else if (store.entries(repo, scope).stream().anyMatch(entry -> !entry.getKey().equals(id)
					&& Hal.text(entry.getValue(), "code").equalsIgnoreCase(code))) {
				errors.add("The code " + code + " is already used.");
			}
			if (Hal.text(entity, "discriminator").isEmpty()) {
				errors.add("The discriminator is missing.");
			}
		}
		for (String reference : REFERENCES) {
			String target = Hal.text(entity, reference);
			if (target.equals(repo + "/" + id)) {
				errors.add("An entity can not be its own " + reference + ".");
			} else if (!target.isEmpty() && store.find(target, resident) == null) {
				errors.add("Unknown " + reference + " " + target);
			}
		}
		if (!errors.isEmpty()) {
			throw ApiException.badRequest(errors.toArray(new String[0]));
		}
	}

	/**
	 * Data changed for every insert, update and delete; account changed too for users and roles, and
	 * a residents update, since a user's roles decide the residents the user works in.
	 * descriptor is the client's repository id, e.g. "items/goods" or "users".
	 */
	void publish(Change change, String repo, String resident, String id, ObjectNode entity, ObjectNode user) {
		String descriptor = Store.GLOBAL.contains(repo) ? repo : RELS.get(repo) + "/" + Hal.text(entity, "discriminator");
		messaging.convertAndSend("/topic/notifications-data-changed/" + resident,
				new DataChangedNotification(change, descriptor, self(repo, id), Hal.text(user, "username")));
		if (repo.equals("users")) {
			messaging.convertAndSend("/topic/notifications-account-changed", new AccountChangeNotification(AccountChangeNotification.Change.USER, id));
		} else if (repo.equals("roles")) {
			messaging.convertAndSend("/topic/notifications-account-changed", new AccountChangeNotification(AccountChangeNotification.Change.ROLE, id));
		}
		if (Store.GLOBAL.contains(repo)) {
			messaging.convertAndSend("/topic/notifications-uiupdate", new UIUpdateNotification(UIUpdateNotification.UpdatePart.RESIDENTS, id));
		}
	}
}
