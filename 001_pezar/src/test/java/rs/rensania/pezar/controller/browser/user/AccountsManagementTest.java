/*
 * Drives the users and roles screens as the super user and checks, through RestClient, what the
 * server ended up storing. The users test runs through filtering by resident, refused saves, role
 * assignment rules, create, edit, delete, and a change to the signed-in user's own account. The
 * roles test covers creating a role with a parent and one changed permission, renaming it,
 * deleting it, and filtering the list by resident. Lookups go through the helpers pick, cell and
 * in. Of these, in searches only the container that is currently visible, so forms that are hidden
 * but still attached can't match.
 */
package rs.rensania.pezar.controller.browser.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.Test;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.beans.Permission;
import rs.rensania.pezar.beans.Permission.Authority;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.beans.Role;
import rs.rensania.pezar.beans.User;
import rs.rensania.pezar.context.UserService;

public class AccountsManagementTest extends PezarFXTestBase {

	@Test
	public void superUserManagesUsers() throws Exception {
		signIn("super", "super123");
		clickOn("#mbtn-user").clickOn("Users and roles");
		TableView<User> users = lookup("#tableView").query();
		// Polled with waitUntil because the table fills asynchronously after the screen opens.
		waitUntil(() -> names(users).containsAll(List.of("super", "admin", "user")));

		// Choosing Beta Services in the table perspective reloads the table without super, while
		// user stays.
		pick(in(".table-perspective", "#cbResidents"), "Beta Services");
		waitUntil(() -> !names(users).contains("super"));
		assertTrue(names(users).contains("user"));

		// F3 opens an empty form for a new user.
		push(KeyCode.F3);
		waitUntil(() -> isShowing(".form-container"));
		clickOn(".form-container #txtUserName").write("accounts.nina");
		clickOn(".form-container #txtLastName").write("Newman");
		// Saving with a user name and last name but no password leaves the form open.
		clickOn("#btn-save");
		assertTrue(isShowing(".form-container"));
		clickOn(".form-container #txtPassword").write("nina123");
		clickOn("#btn-save");
		// The missing-role message must first appear and then go away; only then is it checked
		// that nothing was stored.
		waitUntil(() -> isShowing("Give the user at least one role."));
		waitUntil(() -> !isShowing("Give the user at least one role."));
		assertNull(stored("accounts.nina"));

		ComboBox<Role> roles = in(".form-container", "#cbRoles");
		ComboBox<Resident> defaultResident = in(".form-container", "#cbDefaultResident");
		ListView<Role> given = in(".form-container", "#listRoles");
		// Choosing a resident in the form reloads the role combo, hence the wait for Beta clerks.
		pick(in(".form-container", "#cbResidents"), "Beta Services");
		waitUntil(() -> roles.getItems().stream().anyMatch(r -> r.getName().equals("Beta clerks")));
		pick(roles, "Beta clerks");
		// Adding the first role of Beta also sets the default resident to beta.
		clickOn(".form-container #btnAddRole");
		assertEquals("beta", defaultResident.getValue().getResidentId());
		pick(roles, "Beta administrators");
		clickOn(".form-container #btnAddRole");
		// A second role of the same resident is not added, so the list still holds one role.
		assertEquals(1, given.getItems().size());
		pick(in(".form-container", "#cbResidents"), "Alpha Trade");
		waitUntil(() -> roles.getItems().stream().anyMatch(r -> r.getName().equals("Alpha viewers")));
		pick(roles, "Alpha viewers");
		clickOn(".form-container #btnAddRole");
		// A role of another resident is added, giving two.
		assertEquals(2, given.getItems().size());
		// Double-clicking a role in the list removes it, back to the one Beta role.
		doubleClickOn(cell(given, "Alpha viewers"));
		assertEquals(1, given.getItems().size());
		clickOn("#btn-save");
		waitUntil(() -> names(users).contains("accounts.nina"));
		User saved = stored("accounts.nina");
		assertEquals("beta", saved.getDefaultResident());
		assertEquals(1, saved.getRoles().size());
		// The stored role is a link ending with the path of role 6.
		assertTrue(saved.getRoles().get(0).endsWith("/core/roles/6"));

		clickOn(cell(users, "accounts.nina")).clickOn("#btn-edit");
		TextField lastName = in(".form-container", "#txtLastName");
		waitUntil(() -> "Newman".equals(lastName.getText()));
		// When editing, the user name is locked and the password field comes back empty.
		assertTrue(in(".form-container", "#txtUserName").isDisabled());
		assertTrue(StringUtils.isEmpty(text(".form-container #txtPassword")));
		// END moves the caret past Newman, so typing n gives Newmann.
		clickOn(lastName).push(KeyCode.END).write("n");
		clickOn("#btn-save");
		waitUntil(() -> !isShowing(".form-container"));
		assertEquals("Newmann", stored("accounts.nina").getLastName());

		// The delete needs the OK of a confirmation dialog.
		clickOn(cell(users, "accounts.nina")).clickOn("#btn-delete").clickOn("OK");
		waitUntil(() -> !names(users).contains("accounts.nina"));
		assertNull(stored("accounts.nina"));

		// A change to the signed-in user's own account comes back as an account-changed
		// notification, which refreshes the user data.
		pick(in(".table-perspective", "#cbResidents"), "Alpha Trade");
		waitUntil(() -> names(users).contains("super"));
		clickOn(cell(users, "super")).clickOn("#btn-edit");
		TextField firstName = in(".form-container", "#txtFirstName");
		waitUntil(() -> "Sara".equals(firstName.getText()));
		// the default resident is offered from this user's roles, once they have come
		waitUntil(() -> defaultResident.getItems().stream().map(Resident::getResidentId).collect(Collectors.toList()).equals(List.of("alpha")));
		assertEquals("alpha", defaultResident.getValue().getResidentId());
		// Sara becomes Sarah; the assertion checks the logged user held by UserService, not the
		// table.
		clickOn(firstName).push(KeyCode.END).write("h");
		clickOn("#btn-save");
		UserService userService = bean(UserService.class);
		waitUntil(() -> "Sarah".equals(userService.getLoggedUser().getFirstName()));
	}

	@Test
	public void superUserManagesRoles() throws Exception {
		signIn("super", "super123");
		clickOn("#mbtn-user").clickOn("Users and roles").clickOn("Roles");
		ListView<Role> roles = lookup(".table-perspective #listRoles").query();
		waitUntil(() -> roleNames(roles).containsAll(List.of("Alpha clerks", "Alpha viewers")));

		push(KeyCode.F3);
		waitUntil(() -> isShowing(".form-container"));
		TableView<Permission> permissions = in(".form-container", "#tableEntities");
		// A new role's permission table starts with six rows.
		waitUntil(() -> permissions.getItems().size() == 6);
		clickOn("#btn-save");
		// Saving without a name keeps the form open.
		assertTrue(isShowing(".form-container"));
		clickOn(".form-container #txtName").write("Alpha cashiers");
		pick(in(".form-container", "#cbRoleBase"), "Alpha clerks");
		Node items = authorityCell(permissions, "items");
		// The first click selects the authority cell of the items row, and the second starts
		// editing it, which shows the combo box picked from next.
		clickOn(items).clickOn(items);
		pick(from(items).lookup(".combo-box").query(), "Read and write");
		clickOn("#btn-save");
		waitUntil(() -> roleNames(roles).contains("Alpha cashiers"));
		Role saved = roles.getItems().stream().filter(r -> r.getName().equals("Alpha cashiers")).findFirst().get();
		// Read again from the server through the self link, so the checks below see stored values
		// rather than the list item.
		saved = client().getSingle(saved.getLink("self"), Role.class);
		assertEquals("alpha", saved.getResidentId());
		assertTrue(saved.getParent().endsWith("/core/roles/3"));
		assertEquals(Authority.READ_WRITE, authority(saved, "items"));
		// A permission that wasn't touched is stored as NONE.
		assertEquals(Authority.NONE, authority(saved, "taxes"));

		clickOn(cell(roles, "Alpha cashiers")).clickOn("#btn-edit");
		TextField name = in(".form-container", "#txtName");
		waitUntil(() -> "Alpha cashiers".equals(name.getText()));
		ComboBox<Role> parent = in(".form-container", "#cbRoleBase");
		waitUntil(() -> parent.getValue() != null && parent.getValue().getName().equals("Alpha clerks"));
		clickOn(name).push(KeyCode.END).write(" 2");
		clickOn("#btn-save");
		waitUntil(() -> roleNames(roles).contains("Alpha cashiers 2"));
		assertEquals("Alpha cashiers 2", client().getSingle(saved.getLink("self"), Role.class).getName());

		clickOn(cell(roles, "Alpha cashiers 2")).clickOn("#btn-delete").clickOn("OK");
		waitUntil(() -> !roleNames(roles).contains("Alpha cashiers 2"));
		// Once deleted, the self link gives null.
		assertNull(client().getSingle(saved.getLink("self"), Role.class));

		pick(lookup(".table-perspective #cbResidents").query(), "Beta Services");
		// After switching to Beta Services, the list holds exactly one role.
		waitUntil(() -> roleNames(roles).equals(List.of("Beta clerks")));
	}

	private RestClient client() throws Exception {
		return bean(RestClient.class);
	}

	/**
	 * The user as the server holds it, or null.
	 */
	private User stored(String username) throws Exception {
		// GET on the root path plus users and the user name.
		return client().getSingle(client().pathBuilder().root().slash("users").slash(username).get(), User.class);
	}

	/**
	 * Opens the combo box and clicks the item with that text.
	 */
	private void pick(Node comboBox, String item) {
		clickOn(comboBox);
		// Only the popup whose window is showing is matched, so a popup left over from another
		// combo box can't be picked.
		clickOn(cell(lookup(".combo-box-popup").match(node -> node.getScene().getWindow().isShowing()).query(), item));
	}

	/**
	 * The table or list cell inside the parent that shows the text.
	 */
	private Node cell(Node parent, String text) {
		// Matches table and list cells by their text; the Labeled cast relies on the style-class
		// check before it.
		return from(parent).lookup((Node node) -> (node.getStyleClass().contains("table-cell") || node.getStyleClass().contains("list-cell"))
				&& text.equals(((Labeled) node).getText())).query();
	}

	/**
	 * The node of the query inside the showing node of the container query.
	 */
	private <T extends Node> T in(String container, String query) {
		// The container must pass shown, so a hidden form with the same ids is skipped.
		return from(lookup(container).match(this::shown).<Node>query()).lookup(query).query();
	}

	private boolean shown(Node node) {
		// Walks from the node up to the root; any invisible ancestor makes the node count as not
		// shown.
		for (Node n = node; n != null; n = n.getParent()) {
			if (!n.isVisible()) {
				return false;
			}
		}
		// A visible chain that isn't attached to a scene still counts as not shown.
		return node.getScene() != null;
	}

	private static List<String> names(TableView<User> users) {
		return users.getItems().stream().map(User::getUsername).collect(Collectors.toList());
	}

	private static List<String> roleNames(ListView<Role> roles) {
		return roles.getItems().stream().map(Role::getName).collect(Collectors.toList());
	}

	private Node authorityCell(TableView<Permission> permissions, String id) {
		// Column 1 holds the authority; the cell is picked by its row's Permission id.
		return lookup(".table-cell").match(node -> node instanceof TableCell && ((TableCell<?, ?>) node).getTableView() == permissions
				&& ((TableCell<?, ?>) node).getTableColumn() == permissions.getColumns().get(1)
				&& ((TableCell<?, ?>) node).getTableRow().getItem() instanceof Permission
				&& ((Permission) ((TableCell<?, ?>) node).getTableRow().getItem()).getId().equals(id)).query();
	}

	private static Authority authority(Role role, String id) {
		// Throws if the role has no permission with that id.
		return role.getPermissions().stream().filter(p -> p.getId().equals(id)).findFirst().get().getAuthority();
	}
}
