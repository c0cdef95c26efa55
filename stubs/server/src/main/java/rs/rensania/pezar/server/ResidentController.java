/*
 * Stand-in for the business server the client talks to: the residents (tenants) with their
 * stylesheets, fonts, logo and message bundle, and the signed-in account's residents, roles,
 * permissions and UI settings.
 */
package rs.rensania.pezar.server;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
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
		return Hal.link(out, "locales", self + "/locales");
	}
}
