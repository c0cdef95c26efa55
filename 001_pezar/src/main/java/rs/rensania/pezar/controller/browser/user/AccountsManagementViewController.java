/*
 * Hosts the users and roles tabs and fills each one lazily the first time it is selected. Both
 * tabs load the same UsersRolesViewController, each with its own table and form controller
 * classes, repository and initial search. Later selections of a tab that already has content only
 * refresh the keyboard accelerators.
 */
package rs.rensania.pezar.controller.browser.user;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.Output;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.TenantContext;

@FXMLView(value = "/fxml/user/AccountsManagementView.fxml")
public class AccountsManagementViewController extends FXMLController {
	@FXML
	Tab tabUsers;
	@FXML
	Tab tabRoles;

	@Autowired
	private TenantContext tenantContext;
	@Autowired
	private AcceleratorService accelerators;
	@Autowired
	private RepositoryFXContext repoCtx;

	@FXML
	public void usersTabSelected(Event event) {
		// Content that is already present means the view was loaded on an earlier selection, so it
		// is not loaded again.
		if(tabUsers.getContent() != null) {
			accelerators.refresh();
			return;
		}

		// Joins the ids of all residents with commas, for example "r1,r2", so one search covers
		// users of every resident.
		String residents = tenantContext.getResidents().stream().
			map(r -> r.getResidentId()).
			collect(Collectors.joining(","));

		RepositorySearch initialSearch = RepositorySearch.
			builder().
			withRel("resident").
			withParam("residentId", residents).
			build();

		// The table and form controller classes are passed as named outputs; the repository and
		// initial search are passed as unnamed values.
		loadView(UsersRolesViewController.class).
			output(Output.
					value("tableControllerClass", UsersTablePerspectiveController.class).
					and("formControllerClass", UserFormViewController.class)).
			output(repoCtx.getRepositoryFX("users"),
					initialSearch).
			get(view -> {
				// The content arrives after the tab was shown, so its keys are collected now.
				tabUsers.setContent(view);
				accelerators.refresh();
			});
	}

	@FXML
	public void rolesTabSelected(Event event) {
		if(tabRoles.getContent() != null) {
			accelerators.refresh();
			return;
		}

		String resident = tenantContext.getActiveResident().get().getResidentId();
		// Only roles at the ROLE_USER level of the active resident are listed at first; the roles
		// table searches again when another resident is chosen.
		RepositorySearch initialSearch = RepositorySearch.
			builder().
			withRel("residentRoleLevel").
			withParam("residentId", resident).
			withParam("roleLevel", "ROLE_USER").
			build();

		loadView(UsersRolesViewController.class).
			output(Output.
					value("tableControllerClass", RolesTablePerspectiveController.class).
					and("formControllerClass", RoleFormViewController.class)).
			output(repoCtx.getRepositoryFX("roles"),
					initialSearch).
			get(view -> {
				// The content arrives after the tab was shown, so its keys are collected now.
				tabRoles.setContent(view);
				accelerators.refresh();
			});
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Both tabs get a FontAwesome icon of size "28".
		tabUsers.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.USER_CIRCLE, "28"));
		tabRoles.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.USERS, "28"));
	}
}
