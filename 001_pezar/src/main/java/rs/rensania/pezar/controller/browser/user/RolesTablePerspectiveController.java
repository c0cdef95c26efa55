/*
 * Lists the roles of one resident and lets the user switch residents. The list items are bound to
 * the repository's response list, and the selected role is published through selectedResource.
 * Choosing a resident starts a new role search and stores that resident under "resident" in the
 * browser params, where the role form reads it when inserting. After each collection read, the
 * list takes focus and selects its first role.
 */
package rs.rensania.pezar.controller.browser.user;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.beans.Role;
import rs.rensania.pezar.context.TenantContext;

@FXMLView("/fxml/user/RolesTablePerspective.fxml")
public class RolesTablePerspectiveController extends FXMLController {
	@FXML
	private ComboBox<Resident> cbResidents;
	@FXML
	private ListView<Role> listRoles;

	@Autowired
	private TenantContext tenantContext;
	@Input
	private RepositoryFX<Role> repository;
	@Input
	private UsersRolesViewController browserController;

	@Input
	private ObjectProperty<Role> selectedResource;

	private void setRepository() {
		// selectedResource follows the list selection, so it becomes null whenever nothing is
		// selected.
		selectedResource.bind(listRoles.getSelectionModel().selectedItemProperty());
		// The items follow the repository's response list, so every search replaces what is shown.
		listRoles.itemsProperty().bind(repository.getResponseCollection().responseListProperty());
		listRoles.setCellFactory(new Callback<ListView<Role>, ListCell<Role>>() {

			@Override
			public ListCell<Role> call(ListView<Role> param) {
				return new ListCell<Role>() {

					@Override
					protected void updateItem(Role item, boolean empty) {
						super.updateItem(item, empty);

						// Recycled cells may receive null; clearing the text stops them from
						// showing an old role.
						if(item == null)
							setText(null);
						else
							setText(item.toString());
					}
				};
			}
		});

		repository.setOnReadCollection(e -> {
			listRoles.requestFocus();
			// The first role is selected only when the list is not empty.
			if(!listRoles.getItems().isEmpty())
				listRoles.getSelectionModel().select(0);
		});
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		cbResidents.getItems().setAll(tenantContext.getResidents());
		cbResidents.getSelectionModel().select(tenantContext.getActiveResident().get());
		// Stored before any change event fires, so the form can insert a role for the resident
		// shown at start.
		browserController.getParams().put("resident", cbResidents.getValue());
		cbResidents.getSelectionModel().selectedItemProperty().
		addListener((observable, oldValue, newValue) -> {
			// Runs the same ROLE_USER search as the accounts view, but for the newly chosen
			// resident.
			repository.search(RepositorySearch.
				builder().
				withRel("residentRoleLevel").
				withParam("residentId", newValue.getResidentId()).
				withParam("roleLevel", "ROLE_USER").
				build());
			browserController.getParams().put("resident", newValue);
		});

		setRepository();
	}
}
