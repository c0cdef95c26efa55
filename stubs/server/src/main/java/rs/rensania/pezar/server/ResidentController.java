/*
 * Stand-in for the business server the client talks to: the residents (tenants) with their
 * stylesheets, fonts, logo, message bundle, modules and report settings, and the signed-in account's
 * residents, roles, permissions and UI settings.
 */
package rs.rensania.pezar.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.pezar.commons.constant.RoleLevel;

@RestController
public class ResidentController {

	/**
	 * The modules (folders under resources/server/modules) and their classes, relative to the modules
	 * link.
	 */
	private static final Map<String, List<String>> MODULES = Map.of("documents", List.of("documents/DocumentsModule.groovy"));

	@Autowired
	private Store store;

	@Autowired
	private RepositoryController repositories;

	/**
	 * Public: the client checks the connection with it and shows the logos on the login view.
	 */
	@GetMapping("/residents")
	public ResponseEntity<JsonNode> residents(HttpServletRequest request) {
		List<ObjectNode> residents = new ArrayList<>();
		store.residents.forEach(resident -> residents.add(render((ObjectNode) resident, null)));
		return Hal.hal(Hal.collection("residents", residents, Hal.requestUrl(request, null)));
	}

	@GetMapping("/residents/{residentId}")
	public ResponseEntity<JsonNode> resident(@PathVariable String residentId) {
		return Hal.hal(render(existing(residentId), null));
	}

	@GetMapping("/residents/{residentId}/stylesheets")
	public ResponseEntity<JsonNode> stylesheets(@PathVariable String residentId, HttpServletRequest request) {
		List<ObjectNode> stylesheets = new ArrayList<>();
		existing(residentId).path("stylesheets").forEach(css -> stylesheets.add(
				Hal.link(Hal.nodes.objectNode(), "self", Hal.base() + "/residents/default/resources/css/" + css.asText())));
		return Hal.hal(Hal.collection("stylesheets", stylesheets, Hal.requestUrl(request, null)));
	}

	@GetMapping("/residents/{residentId}/fonts")
	public ResponseEntity<JsonNode> fonts(@PathVariable String residentId, HttpServletRequest request) {
		existing(residentId);
		return Hal.hal(Hal.collection("fonts", List.of(), Hal.requestUrl(request, null)));
	}

	/**
	 * The link "messages" is the root of the bundle: {messages}/messages.properties.
	 */
	@GetMapping("/residents/{residentId}/locales")
	public ResponseEntity<JsonNode> locales(@PathVariable String residentId, HttpServletRequest request) {
		existing(residentId);
		ObjectNode locales = Hal.collection("locales", List.of(), Hal.requestUrl(request, null));
		return Hal.hal(Hal.link(locales, "messages", Hal.base() + "/residents/default/resources/messages"));
	}

	/**
	 * Every resident has the modules found under resources/server/modules: one folder per module,
	 * holding its Groovy classes and its message bundle (messages/messages.properties).
	 */
	@GetMapping("/residents/{residentId}/modules")
	public ResponseEntity<JsonNode> modules(@PathVariable String residentId, HttpServletRequest request) {
		existing(residentId);
		String modules = Hal.base() + "/residents/" + residentId + "/modules";
		List<ObjectNode> content = new ArrayList<>();
		for (String module : MODULES.keySet()) {
			ObjectNode out = Hal.nodes.objectNode();
			MODULES.get(module).forEach(out.putArray("classes")::add);
			Hal.link(out, "self", modules + "/" + module);
			content.add(Hal.link(out, "locales", modules + "/" + module + "/locales"));
		}
		return Hal.hal(Hal.collection("modules", content, Hal.requestUrl(request, null)));
	}

	/**
	 * The link "messages" is the root of the module's bundle; the content lists its files.
	 */
	@GetMapping("/residents/{residentId}/modules/{module}/locales")
	public ResponseEntity<JsonNode> moduleLocales(@PathVariable String residentId, @PathVariable String module,
			HttpServletRequest request) {
		existing(residentId);
		if (!MODULES.containsKey(module)) {
			throw ApiException.notFound("module " + module);
		}
		String messages = Hal.base() + "/residents/" + residentId + "/modules/" + module + "/messages";
		ObjectNode locales = Hal.collection("locales",
				List.of(Hal.link(Hal.nodes.objectNode(), "self", messages + "/messages.properties")), Hal.requestUrl(request, null));
		return Hal.hal(Hal.link(locales, "messages", messages));
	}

	/**
	 * A file of a module (a Groovy class or a message bundle), as text.
	 */
	@GetMapping("/residents/{residentId}/modules/**")
	public ResponseEntity<String> moduleFile(@PathVariable String residentId, HttpServletRequest request) throws IOException {
		existing(residentId);
		String path = request.getRequestURI().substring(request.getRequestURI().indexOf("/modules/") + "/modules/".length());
		ClassPathResource file = new ClassPathResource("server/modules/" + path);
		if (path.contains("..") || !file.exists()) {
			throw ApiException.notFound(path);
		}
		try (var in = file.getInputStream()) {
			return ResponseEntity.ok().contentType(new MediaType(MediaType.TEXT_PLAIN, StandardCharsets.UTF_8))
					.body(StreamUtils.copyToString(in, StandardCharsets.UTF_8));
		}
	}

	/**
	 * JasperReports settings of the resident's reports: a font extension (fonts.xml) and default
	 * properties, served from resources/server/resources/reports.
	 */
	@GetMapping("/residents/{residentId}/reports")
	public ResponseEntity<JsonNode> reports(@PathVariable String residentId) {
		existing(residentId);
		ObjectNode reports = Hal.link(Hal.nodes.objectNode(), "self", Hal.base() + "/residents/" + residentId + "/reports");
		Hal.link(reports, "fonts", Hal.base() + "/residents/default/resources/reports/fonts.xml");
		return Hal.hal(Hal.link(reports, "config", Hal.base() + "/residents/default/resources/reports/config.properties"));
	}

	@GetMapping("/account/residents")
	public ResponseEntity<JsonNode> accountResidents(@RequestAttribute("user") ObjectNode user, HttpServletRequest request) {
		List<ObjectNode> residents = new ArrayList<>();
		store.residentIds(user).forEach(id -> residents.add(render(store.resident(id), user)));
		return Hal.hal(Hal.collection("residents", residents, Hal.requestUrl(request, null)));
	}

	/**
	 * The roles the user may give to others, without links: all roles for a superuser, the roles of
	 * an admin's residents (superuser roles left out), a plain user's own roles.
	 */
	@GetMapping("/account/roles")
	public ResponseEntity<JsonNode> accountRoles(@RequestAttribute("user") ObjectNode user) {
		ArrayNode roles = Hal.nodes.arrayNode();
		store.entries("roles", "").forEach(entry -> {
			ObjectNode role = entry.getValue();
			String resident = Hal.text(role, "residentId");
			boolean assignable = store.isSuperuser(user)
					|| store.roles(user).contains(role)
					|| store.isAdmin(user, resident) && !RoleLevel.SUPERUSER.equals(Hal.text(role, "level"));
			if (assignable) {
				ObjectNode plain = repositories.render("roles", "", entry.getKey(), role, null);
				plain.remove("_links");
				roles.add(plain);
			}
		});
		return Hal.json(roles);
	}

	@GetMapping("/account/available-permissions/entity")
	public ResponseEntity<JsonNode> availablePermissions() {
		ArrayNode permissions = Hal.nodes.arrayNode();
		store.permissions.forEach(permission -> permissions.add(((ObjectNode) permission.deepCopy()).put("authority", Store.NONE)));
		return Hal.json(permissions);
	}

	@GetMapping("/account/ui/{key}")
	public ResponseEntity<JsonNode> uiSetting(@RequestAttribute("user") ObjectNode user, @PathVariable String key) {
		ObjectNode settings = store.uiSettings.get(Hal.text(user, "username"));
		if (settings == null || !settings.has(key)) {
			throw ApiException.notFound("UI setting " + key);
		}
		return Hal.json(Hal.nodes.objectNode().put("key", key).set("value", settings.get(key)));
	}

	@PutMapping("/account/ui/{key}")
	public ResponseEntity<JsonNode> saveUiSetting(@RequestAttribute("user") ObjectNode user, @PathVariable String key,
			@RequestBody JsonNode setting) {
		ObjectNode settings = store.uiSettings.computeIfAbsent(Hal.text(user, "username"), name -> Hal.nodes.objectNode());
		synchronized (settings) {
			settings.set(key, setting.has("value") ? setting.get("value") : setting);
		}
		return uiSetting(user, key);
	}

	private ObjectNode existing(String residentId) {
		ObjectNode resident = store.resident(residentId);
		if (resident == null) {
			throw ApiException.notFound("resident " + residentId);
		}
		return resident;
	}

	/**
	 * defaultResident is the user's default, false for everyone when nobody is signed in.
	 */
	private ObjectNode render(ObjectNode resident, ObjectNode user) {
		String id = resident.get("residentId").asText();
		String self = Hal.base() + "/residents/" + id;
		ObjectNode out = Hal.nodes.objectNode()
				.put("residentId", id)
				.put("name", Hal.text(resident, "name"))
				.put("defaultResident", user != null && id.equals(store.defaultResident(user)));
		out.set("years", resident.get("years").deepCopy());
		Hal.link(out, "self", self);
		Hal.link(out, "logo", Hal.base() + "/residents/default/resources/" + Hal.text(resident, "logo"));
		Hal.link(out, "stylesheets", self + "/stylesheets");
		Hal.link(out, "fonts", self + "/fonts");
		Hal.link(out, "modules", self + "/modules");
		Hal.link(out, "reports", self + "/reports");
		return Hal.link(out, "locales", self + "/locales");
	}
}
