/*
 * Edits one role: its name, its parent role and a table of per-entity permissions. The
 * repository's read-template and read-one handlers both pass the role to setRole. setRole rebinds
 * the controls to that role, loads every available entity permission and copies the role's own
 * authorities onto the matching rows. onSave writes the table rows back into the role and then
 * updates the role if it has a "self" link, or inserts it otherwise.
 */
package rs.rensania.pezar.controller.browser.user;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTask;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Permission;
import rs.rensania.pezar.beans.Permission.Authority;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.beans.Role;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.custom.validator.Validators;

@FXMLView(value = "/fxml/user/RoleFormView.fxml")
public class RoleFormViewController extends FXMLController {
	@FXML
	private VBox content;
	@FXML
	private TextField txtName;

	@FXML
	private TableView<Permission> tableEntities;
	@FXML
	private TableColumn<Permission, String> colEntitiesName;
	@FXML
	private TableColumn<Permission, Authority> colEntitiesValue;

	@FXML
	private ComboBox<Role> cbRoleBase;

	@Autowired
	private RestTaskFactory restTaskFactory;
	@Autowired
	private ControlsFactoryService cs;

	@Input
	private RepositoryFX<Role> repository;
	@Input
	private UsersRolesViewController browserController;

	/**
	 * The role currently bound to the controls. setRole unbinds the previous one before replacing
	 * it.
	 */
	private Role resource;

	@FXML
	public void onSave(ActionEvent event) {
		// Validation covers the form's content, including the required name added in initialize.
		if(!cs.validateOnDemand(content))
			return;

		// A "self" link means the role already exists on the server, so it is updated rather than
		// inserted.
		if(resource.hasLink("self")) {
			resource.setPermissions(tableEntities.getItems());
			repository.update(resource);
		} else {
			resource.setPermissions(tableEntities.getItems());
			// A new role takes the resident that the roles table perspective stored under
			// "resident" in the browser params.
			resource.setResidentId(((Resident) browserController.getParams().get("resident")).getResidentId());
			repository.insert(resource);
		}
	}

	@FXML
	public void onCancel(ActionEvent event) {
		browserController.hideForm();
		// Cleared so that a later open does not show stale permission rows before the new list
		// arrives.
		tableEntities.getItems().clear();
	}

	private void setRepository() {
		repository.setOnReadTemplate(e -> {
			setRole(e.getValue());
		});

		repository.setOnReadOne(e -> {
			setRole(e.getValue());
		});

		repository.setOnSave(e -> {
			// The table is cleared only when the event type's supertype is SAVE_OK, that is, on a
			// successful save.
			if(e.getEventType().getSuperType() == RepositoryFXEvent.SAVE_OK) {
				tableEntities.getItems().clear();
			}
		});
	}

	private void setRole(Role resource) {
		txtName.requestFocus();
		// The parent choices are the roles currently listed, minus the edited role itself, so a
		// role cannot be its own parent; a new role with no "self" link sees every role.
		cbRoleBase.getItems().setAll(repository.getResponseCollection().responseListProperty().get().
				filtered(r -> resource.hasLink("self") ? !resource.getLink("self").equals(r.getLink("self")) : true));

		// Unbinds the previous role first; without this, typing would still change the old role as
		// well as the new one.
		if(this.resource != null)
			unBind(this.resource);

		this.resource = resource;

		bind(resource);

		RestTask<List<Permission>> task = restTaskFactory.
			createTask(client -> {
				String path = client.pathBuilder().
						base().
						slash("account/available-permissions/entity").
						get();
				return client.getList(path, Permission.class);
			}).
		whenDone(permissions -> {
			// Shows every available permission first, then copies authorities from the role's own
			// permissions by id. If the role has READ_ONLY on id 7, row 7 shows READ_ONLY; ids
			// with no row are ignored.
			tableEntities.getItems().setAll(permissions);
			resource.getPermissions().forEach(perm -> {
				tableEntities.getItems().stream().
				filter(p -> p.getId().equals(perm.getId())).
				findFirst().
				ifPresent(p -> p.setAuthority(perm.getAuthority()));
			});
		});

		// If the role has a parent, the parent is fetched together with the permissions and the UI
		// stays locked until both finish; the result selects the parent in the combo box.
		if(resource.hasLink("parent")) {
			task.join(restTaskFactory.
				createTask(client -> client.getSingle(resource.getLink("parent"), Role.class)).
				whenDone(res -> {
					cbRoleBase.setValue(res);
				})).
				lockUI(true).
				execute();
		} else {
			task.execute();
		}
	}

	private void bind(Role role) {
		txtName.textProperty().bindBidirectional(role.nameProperty());
		// Links the role's parent to the combo box through each role's "self" href. fromString
		// looks the href up in the listed roles, and get() throws if no listed role has it.
		Bindings.<Role>bindBidirectional(
				role.parentProperty(),
				cbRoleBase.valueProperty(),
				new StringConverter<Role>() {

					@Override
					public String toString(Role object) {
						return object == null ? null : object.getLink("self").getHref();
					}

					@Override
					public Role fromString(String string) {
						return string == null ? null : repository.getResponseCollection().responseListProperty().get().stream().
								filter(r -> r.getLink("self").getHref().equals(string)).findFirst().get();
					}
				});
	}

	private void unBind(Role role) {
		txtName.textProperty().unbindBidirectional(role.nameProperty());
		Bindings.unbindBidirectional(role.parentProperty(), cbRoleBase.valueProperty());
		// Clears the combo box so the next role does not start with the previous role's parent.
		cbRoleBase.setValue(null);
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		Validators.<String>create(txtName).
			required();

		// Used only for display; the combo box is not editable as text, so fromString returns
		// null.
		cbRoleBase.setConverter(new StringConverter<Role>() {

			@Override
			public String toString(Role object) {
				if(object == null)
					return null;
				else
					return object.toString();
			}

			@Override
			public Role fromString(String string) {
				return null;
			}
		});

		// Hidden header
		Pane header = (Pane) tableEntities.lookup("TableHeaderRow");
		// The header row may not exist yet when initialize runs, so it is hidden only when found.
		if(header != null)
		{
			header.setMaxHeight(0);
			header.setMinHeight(0);
			header.setPrefHeight(0);
			header.setVisible(false);
		}

		colEntitiesName.setCellValueFactory(data -> data.getValue().descriptionProperty());
		StringConverter<Authority> converter = new StringConverter<Authority>() {

			@Override
			public String toString(Authority object) {
				// NONE shows as dashes; the other two values come from the resource bundle.
				switch(object) {
				case NONE:
					return " - - - - - ";
				case READ_ONLY:
					return resources.getString("lbl.permission.read-only");
				case READ_WRITE:
					return resources.getString("lbl.permission.crud");
				default:
					return "UNKNOWN";
				}
			}

			@Override
			public Authority fromString(String string) {
				return Authority.valueOf(string);
			}
		};
		// Each authority cell is a combo box offering every Authority value.
		colEntitiesValue.setCellFactory(ComboBoxTableCell.forTableColumn(converter, Authority.values()));
		colEntitiesValue.setCellValueFactory(data -> data.getValue().authorityProperty());

		setRepository();
	}
}
