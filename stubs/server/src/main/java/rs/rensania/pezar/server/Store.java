/*
 * Stand-in for the business server the client talks to: its in-memory data, seeded from the JSON files
 * under resources/server, and the rules of who may see and change what.
 */
package rs.rensania.pezar.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.pezar.commons.constant.RoleLevel;

/**
 * Entities are JSON objects kept per repository (the path under /core, e.g. "items") and scope: the
 * resident id, or "" for users and roles, which all residents share. References between entities are
 * kept as paths relative to /core, e.g. "categories/2".
 */
@Component
public class Store {

	static final Set<String> GLOBAL = Set.of("users", "roles");

	static final String READ_WRITE = "READ_WRITE";
	static final String READ_ONLY = "READ_ONLY";
	static final String NONE = "NONE";

	final ArrayNode residents;
	final ArrayNode permissions;
	final ObjectNode features;
	final ObjectNode browsers;
	final ObjectNode details;

	/**
	 * Access token to username.
	 */
	final Map<String, String> tokens = new ConcurrentHashMap<>();

	/**
	 * Username to an object of UI settings by key.
	 */
	final Map<String, ObjectNode> uiSettings = new ConcurrentHashMap<>();

	/**
	 * Resident id to its parameter sets (sets, groups, parameters with their values).
	 */
	final Map<String, ArrayNode> parameters = new ConcurrentHashMap<>();

	private final Map<String, Map<String, ObjectNode>> tables = new HashMap<>();

	private long lastId;

	public Store() throws IOException {
		residents = (ArrayNode) read("data/residents.json");
		JsonNode accounts = read("data/accounts.json");
		permissions = (ArrayNode) accounts.get("permissions");
		accounts.get("roles").forEach(role -> add("roles", "", (ObjectNode) role));
		accounts.get("users").forEach(user -> table("users", "").put(user.get("username").asText(), (ObjectNode) user));
		for (String data : List.of("data/entities.json", "data/documents.json")) {
			read(data).fields().forEachRemaining(resident ->
					resident.getValue().fields().forEachRemaining(repo ->
							repo.getValue().forEach(entity -> add(repo.getKey(), resident.getKey(), (ObjectNode) entity))));
		}
		JsonNode sets = read("data/parameters.json");
		residents.forEach(resident -> parameters.put(resident.get("residentId").asText(), (ArrayNode) sets.deepCopy()));
		features = (ObjectNode) read("ui/features.json");
		browsers = (ObjectNode) read("ui/browsers.json");
		JsonNode documents = read("ui/documents.json");
		browsers.setAll((ObjectNode) documents.get("browsers"));
		details = (ObjectNode) documents.get("details");
	}

	private static JsonNode read(String path) throws IOException {
		try (InputStream in = new ClassPathResource("server/" + path).getInputStream()) {
			return new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS)
					.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
					.setNodeFactory(JsonNodeFactory.withExactBigDecimals(true))
					.readTree(in);
		}
	}

	private void add(String repo, String scope, ObjectNode entity) {
		String id = entity.remove("id").asText();
		table(repo, scope).put(id, entity);
		if (id.matches("\\d+")) {
			lastId = Math.max(lastId, Long.parseLong(id));
		}
	}

	private Map<String, ObjectNode> table(String repo, String scope) {
		return tables.computeIfAbsent(repo + "@" + scope, key -> new LinkedHashMap<>());
	}

	static String scope(String repo, String resident) {
		return GLOBAL.contains(repo) ? "" : resident;
	}

	synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/**
	 * Copies of the id to entity entries, in insertion order.
	 */
	synchronized List<Map.Entry<String, ObjectNode>> entries(String repo, String scope) {
		return new ArrayList<>(table(repo, scope).entrySet());
	}

	synchronized ObjectNode find(String repo, String scope, String id) {
		return table(repo, scope).get(id);
	}

	/**
	 * The entity a relative reference such as "categories/2" points at, or null.
	 */
	synchronized ObjectNode find(String reference, String resident) {
		int slash = reference.indexOf('/');
		if (slash < 0) {
			return null;
		}
		String repo = reference.substring(0, slash);
		return find(repo, scope(repo, resident), reference.substring(slash + 1));
	}

	synchronized void put(String repo, String scope, String id, ObjectNode entity) {
		table(repo, scope).put(id, entity);
	}

	synchronized void remove(String repo, String scope, String id) {
		table(repo, scope).remove(id);
	}

	ObjectNode user(String username) {
		return find("users", "", username);
	}

	ObjectNode resident(String residentId) {
		for (JsonNode resident : residents) {
			if (resident.get("residentId").asText().equals(residentId)) {
				return (ObjectNode) resident;
			}
		}
		return null;
	}

	List<ObjectNode> roles(ObjectNode user) {
		List<ObjectNode> roles = new ArrayList<>();
		user.path("roles").forEach(reference -> roles.add(find(reference.asText(), "")));
		roles.removeIf(Objects::isNull);
		return roles;
	}

	boolean isSuperuser(ObjectNode user) {
		return roles(user).stream().anyMatch(role -> RoleLevel.SUPERUSER.equals(Hal.text(role, "level")));
	}

	/**
	 * The residents the user works in: all of them for a superuser, else those of the user's roles.
	 */
	List<String> residentIds(ObjectNode user) {
		Set<String> own = roles(user).stream().map(role -> Hal.text(role, "residentId")).collect(Collectors.toSet());
		List<String> ids = new ArrayList<>();
		residents.forEach(resident -> {
			String id = resident.get("residentId").asText();
			if (isSuperuser(user) || own.contains(id)) {
				ids.add(id);
			}
		});
		return ids;
	}

	String defaultResident(ObjectNode user) {
		List<String> ids = residentIds(user);
		String preferred = Hal.text(user, "defaultResident");
		return ids.contains(preferred) || ids.isEmpty() ? preferred : ids.get(0);
	}

	/**
	 * The resident a request works on: the db parameter, or the user's default resident.
	 */
	String resident(ObjectNode user, String db) {
		if (db == null || db.isEmpty()) {
			return defaultResident(user);
		}
		if (!residentIds(user).contains(db)) {
			throw ApiException.forbidden("No access to resident " + db);
		}
		return db;
	}

	String level(ObjectNode user, String resident) {
		if (isSuperuser(user)) {
			return RoleLevel.SUPERUSER;
		}
		return roles(user).stream().filter(role -> Hal.text(role, "residentId").equals(resident))
				.map(role -> Hal.text(role, "level")).findFirst().orElse(null);
	}

	boolean isAdmin(ObjectNode user, String resident) {
		String level = level(user, resident);
		return RoleLevel.SUPERUSER.equals(level) || RoleLevel.ADMIN.equals(level);
	}

	/**
	 * READ_WRITE, READ_ONLY or NONE: admins may do everything, a plain user what the permissions of
	 * the role give (users and roles are read only for them).
	 */
	String authority(ObjectNode user, String resident, String repo) {
		if (isAdmin(user, resident)) {
			return READ_WRITE;
		}
		if (GLOBAL.contains(repo)) {
			return READ_ONLY;
		}
		for (ObjectNode role : roles(user)) {
			if (Hal.text(role, "residentId").equals(resident)) {
				for (JsonNode permission : role.path("permissions")) {
					if (Hal.text(permission, "id").equals(repo)) {
						return Hal.text(permission, "authority");
					}
				}
				return READ_ONLY;
			}
		}
		return NONE;
	}

	boolean canWrite(ObjectNode user, String resident, String repo) {
		return READ_WRITE.equals(authority(user, resident, repo));
	}

	void requireWrite(ObjectNode user, String resident, String repo) {
		if (!canWrite(user, resident, repo)) {
			throw ApiException.forbidden("You may not change " + repo);
		}
	}
}
