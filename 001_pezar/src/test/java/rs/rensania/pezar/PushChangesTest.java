package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.MenuButton;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.pezar.context.ParameterService;

/**
 * The server's pushes about the model, the parameters, the residents and the signed-in
 * user's role.
 */
public class PushChangesTest extends PezarFXTestBase {

	@Test
	public void pushedChangesRebuildOrReloadWhatTheyConcern() throws Exception {
		OtherUser superuser = new OtherUser(serverUrl, "super", "super123");
		// The role may read and write parties, so the customers browser opens for its user.
		ObjectNode role = (ObjectNode) superuser.request("POST", "/core/roles?db=alpha", Map.of("name", "Push clerks", "level", "ROLE_USER",
				"residentId", "alpha", "parent", "", "permissions", List.of(Map.of("id", "parties", "authority", "READ_WRITE"))));
		String roleId = role.get("roleId").asText();
		superuser.request("POST", "/core/users?db=alpha", Map.of("username", "push", "password", "push123", "firstName", "Pia",
				"lastName", "Push", "email", "push@example.com", "enabled", true, "defaultResident", "alpha", "roles", List.of("roles/" + roleId)));
		signIn("push", "push123");

		// model changed: the open browser goes, the workspace is built anew
		openCustomers();
		// Kept to tell the rebuilt tree apart from this one by identity.
		Node tree = lookup("#treeView").query();
		superuser.request("POST", "/admin/model-changed?residentId=alpha", null);
		waitUntil(() -> !isShowing("#browser-table-parties-customers") && isShowing("#treeView") && lookup("#treeView").query() != tree);

		// parameters changed: the program reads them again
		ParameterService parameters = bean(ParameterService.class);
		// Saved so the finally block can restore it, since the server is shared by later tests.
		String name = parameters.getString("company.name");
		try {
			superuser.request("PUT", "/core/parameters?db=alpha", Map.of("parameters", List.of(Map.of("name", "company.name", "value", "Pushed company"))));
			waitUntil(() -> "Pushed company".equals(parameters.getString("company.name")));
		} finally {
			superuser.request("PUT", "/core/parameters?db=alpha", Map.of("parameters", List.of(Map.of("name", "company.name", "value", name))));
		}

		// residents changed: a role in beta puts Beta Services in the resident menu
		assertEquals(1, lookup("#mbtn-resident").queryAs(MenuButton.class).getItems().size());
		ObjectNode user = (ObjectNode) superuser.request("GET", "/core/users/push?db=alpha", null);
		((ArrayNode) user.get("roles")).add("roles/6");
		superuser.request("PUT", "/core/users/push?db=alpha", user);
		waitUntil(() -> lookup("#mbtn-resident").queryAs(MenuButton.class).getItems().size() == 2);

		// the signed-in user's role changed: the workspace is built anew
		Node rebuilt = lookup("#treeView").query();
		role = (ObjectNode) superuser.request("GET", "/core/roles/" + roleId + "?db=alpha", null);
		// Only the name changes; any change to the user's own role triggers a rebuild.
		superuser.request("PUT", "/core/roles/" + roleId + "?db=alpha", role.put("name", "Push clerks and more"));
		waitUntil(() -> isShowing("#treeView") && lookup("#treeView").query() != rebuilt);
	}
}
