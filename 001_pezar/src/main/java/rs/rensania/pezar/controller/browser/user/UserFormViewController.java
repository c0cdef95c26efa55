/*
 * Edits one user in a form: repository read events hand a User to setUser, which moves the two-way
 * field bindings from the previous user to this one and loads the user's roles in a background
 * task. Roles are chosen per resident: picking a resident fetches the account's roles filtered to
 * that resident, addRole moves one into the list, and fillCbDefaultResident keeps the
 * default-resident choices in step with the listed roles. onSave validates, stores the roles as
 * self-link hrefs and inserts or updates the user, while onCancel asks the browser controller to
 * hide the form.
 */
package rs.rensania.pezar.controller.browser.user;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.util.Callback;
import javafx.util.Duration;
import javafx.util.StringConverter;

import javax.annotation.PostConstruct;

import jidefx.scene.control.field.FormattedTextField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resources;

import rs.rensania.datarest.client.parametrizedType.ResponseType;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.beans.Role;
import rs.rensania.pezar.beans.User;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.TenantContext;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.validator.Validators;
import rs.rensania.pezar.custom.validator.Verifiers;

@FXMLView(value="/fxml/user/UserFormView.fxml", wrappers= FormWrapper.class)
public class UserFormViewController extends FXMLController{
	
	@FXML private FormattedTextField<String> txtUserName;
	
	@FXML private PasswordField txtPassword;
	
	@FXML private TextField txtFirstName;
	
	@FXML private TextField txtLastName;
	
	@FXML private ComboBox<Resident> cbResidents;
	
	@FXML private ComboBox<Role> cbRoles;
	
	@FXML private ComboBox<Resident> cbDefaultResident;
	
	@FXML private Button btnAddRole;
	
	@FXML private TextField txtEmail;
	
	@FXML private ListView<Role> listRoles;
	
	@FXML private GridPane content;
	
	@FXML private CheckBox cbSuperuser;
	
	@FXML private CheckBox cbEnabled;
	
	@Autowired private TenantContext tenantContext;

	@Autowired private RestTaskFactory restTaskFactory;
	
	@Autowired private UICommands uiCommands;
	
	@Autowired private ControlsFactoryService cs;
	
	@Input private UsersRolesViewController browserController;
	
	@Input private RepositoryFX<User> repository;
	
	private User resource;
	
	/**
	 * Does nothing when no role is picked or when the list already holds a role of the same
	 * resident, so addRole adds at most one role per resident. For example, with a role of
	 * resident A listed, picking another role of A returns at the check below.
	 */
	@FXML public void addRole(ActionEvent event){
		if(cbRoles.getSelectionModel().getSelectedIndex()==-1) return;
		if(listRoles.getItems().stream().filter(role->role.getResidentId().equals(cbRoles.getSelectionModel().getSelectedItem().getResidentId())).findFirst().isPresent()) return;
		Role role = cbRoles.getSelectionModel().getSelectedItem();
		listRoles.getItems().add(role);
		fillCbDefaultResident();
		// The first role listed also sets the default resident; the lookup expects that resident
		// among the tenant's residents.
		if(listRoles.getItems().size()==1)
			cbDefaultResident.getSelectionModel().select(cbDefaultResident.getItems().stream().filter(r->role.getResidentId().equals(r.getResidentId())).findFirst().get());
	}

	@FXML public void onCancel(ActionEvent event){
		browserController.hideForm();
	}
	
	/**
	 * Stops at the first failed field validation, then refuses to save a user with no roles,
	 * showing a two-second centred error instead.
	 */
	@FXML public void onSave(ActionEvent event){
		if(!cs.validateOnDemand(content)) return;
		if(listRoles.getItems().size()==0){
			uiCommands.showNotification().error()
			.withDuration(Duration.seconds(2))
			.withPosition(Pos.CENTER)
			.withText("%msg.err.no-roles-assigned").execute();
			return;
		}
		// Roles are sent as the href of each role's self link, so every listed role needs one;
		// roles fetched in postInit get it there.
		resource.setRoles(listRoles.getItems().stream().map(r->r.getLink(Link.REL_SELF).getHref()).collect(Collectors.toList()));
		// The form is not hidden here; the browser controller hides it when the repository reports
		// SAVE_OK.
		if(isUpdate()) repository.update(resource);
		else repository.insert(resource);
	}
	
	/**
	 * A template read means a new user, so the password becomes required; reading an existing user
	 * removes that validator, leaving the password optional.
	 */
	private void setRepository(){
		repository.setOnReadTemplate(e->{
			Validators.create(txtPassword).required();
			setUser(e.getValue());
		});
		repository.setOnReadOne(e->{
			Validators.uninstall(txtPassword);
			setUser(e.getValue());
		});
	}
	
	/**
	 * The default resident is looked up before binding, because binding the combo to the user's
	 * defaultResident first copies the combo's current value into the user and would overwrite it.
	 */
	private void setUser(User resource){
		// Unbinding the previous user first stops form edits from still writing into it.
		if(this.resource!=null) unBind(this.resource);
		// Yields null when the user has no default resident or the tenant has no resident with
		// that id.
		Resident resident = tenantContext.getResidents().stream().filter(r->r.getResidentId().equals(resource.getDefaultResident())).findFirst().orElse(null);
		bind(resource);
		fillCbDefaultResident();
		// Restores the looked-up resident after the combo items were rebuilt, which pushes its id
		// back into the user through the binding.
		cbDefaultResident.getSelectionModel().select(resident);
		// The new user is stored only now, so isUpdate on the next line checks this user and not
		// the previous one.
		this.resource = resource;
		txtUserName.setDisable(isUpdate());
		// The roles collection is read only when the user has a "roles" link; otherwise the task
		// returns an empty list, so a new user starts with no roles.
		restTaskFactory.createTask(client->{
				Collection<Role> resources = new ArrayList<>();
				if(resource.hasLink("roles")){
					Resources<Role> roles = client.getCollection(resource.getLink("roles"), ResponseType.resources(Role.class));
					resources = roles.getContent();
				}
				return resources;
			})
			.whenDone(roles->{
				// Replaces whatever roles were listed for the previous user, then rebuilds the
				// default-resident choices from them.
				listRoles.getItems().setAll(roles);
				fillCbDefaultResident();
			})
			.execute();
		if(!isUpdate()) txtUserName.requestFocus();
	}
	
	/**
	 * True only when a user is set and it carries a self link; before the first read it is false.
	 */
	private boolean isUpdate(){
		if(resource!=null && resource.hasLink(Link.REL_SELF)) return true;
		return false;
	}
	
	/**
	 * Each control and user property are bound both ways, so form edits go straight into the user
	 * object that onSave sends.
	 */
	private void bind(User u){
		txtEmail.textProperty().bindBidirectional(u.emailProperty());
		txtFirstName.textProperty().bindBidirectional(u.firstNameProperty());
		txtLastName.textProperty().bindBidirectional(u.lastNameProperty());
		txtPassword.textProperty().bindBidirectional(u.passwordProperty());
		txtUserName.textProperty().bindBidirectional(u.usernameProperty());
		cbEnabled.selectedProperty().bindBidirectional(u.enabledProperty());
		// The user stores its default resident as a residentId string; the converter maps a
		// Resident to its id and an id back to the tenant's resident, giving null for null or
		// unknown ids.
		Bindings.bindBidirectional(u.defaultResidentProperty(), cbDefaultResident.valueProperty(),new StringConverter<Resident>(){
			@Override
			public String toString(Resident object) {
				return object!=null?object.getResidentId():null;
			}
			@Override
			public Resident fromString(String string) {
				return string!=null?tenantContext.getResidents().stream()
						.filter(r->r.getResidentId().equals(string))
						.findFirst()
						.orElse(null)
						:null;
			}
		});
	}
	
	/**
	 * Must undo each binding made in bind, or the old user would keep following the form.
	 */
	private void unBind(User u){
		txtEmail.textProperty().unbindBidirectional(u.emailProperty());
		txtFirstName.textProperty().unbindBidirectional(u.firstNameProperty());
		txtLastName.textProperty().unbindBidirectional(u.lastNameProperty());
		txtPassword.textProperty().unbindBidirectional(u.passwordProperty());
		txtUserName.textProperty().unbindBidirectional(u.usernameProperty());
		cbEnabled.selectedProperty().unbindBidirectional(u.enabledProperty());
		Bindings.unbindBidirectional(u.defaultResidentProperty(), cbDefaultResident.valueProperty());
	}

	private void fillCbDefaultResident(){
		// Gives one entry per listed role, in list order, with null where the tenant has no
		// resident matching the role's residentId.
		List<Resident> residents = listRoles.getItems().stream().map(role->tenantContext.getResidents().stream()
				.filter(resident->
					resident.getResidentId().equals(role.getResidentId()))
					.findFirst()
					.orElse(null))
					.collect(Collectors.toList());
		// The current selection is kept across setAll and restored, even when it is no longer
		// listed, as a new user's default resident comes before any role.
		Resident selectedResident = cbDefaultResident.getSelectionModel().getSelectedItem();
		cbDefaultResident.getItems().setAll(residents);
		cbDefaultResident.getSelectionModel().select(selectedResident);
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Username, first name, last name, email and the default resident get their validators
		// once here; the password validator is switched per read in setRepository.
		Verifiers.userName().install(txtUserName);
		Validators.create(txtUserName).userName().required();
		Validators.create(txtFirstName).word();
		Validators.create(txtLastName).word();
		Validators.create(txtEmail).email();
		Validators.create(cbDefaultResident).required();
		// While superuser is ticked, the resident, role and role-list controls are disabled; the
		// roles already listed stay and are still saved.
		cbResidents.disableProperty().bind(cbSuperuser.selectedProperty());
		cbRoles.disableProperty().bind(cbSuperuser.selectedProperty());
		listRoles.disableProperty().bind(cbSuperuser.selectedProperty());
		btnAddRole.setGraphic(new FontAwesomeIconView(FontAwesomeIcon.PLUS_CIRCLE, "20"));
		listRoles.setOnMouseClicked(e->{
			// A double click removes the selected role, and with it its resident as a default.
			if(e.getClickCount()==2){
				listRoles.getItems().remove(listRoles.getSelectionModel().getSelectedItem());
				fillCbDefaultResident();
				// fillCbDefaultResident restores the old selection even when its resident is gone,
				// so this check is what clears it.
				if(!cbDefaultResident.getItems().contains(cbDefaultResident.getValue()))
					cbDefaultResident.setValue(null);
			}
		});
		// Clearing the text for null items keeps reused cells from showing a role that is no
		// longer there.
		listRoles.setCellFactory(new Callback<ListView<Role>, ListCell<Role>>(){
			@Override
			public ListCell<Role> call(ListView<Role> param) {
				return new ListCell<Role>(){
					@Override
					protected void updateItem(Role item, boolean empty) {
						super.updateItem(item, empty);
						if(item==null) setText(null);
						else setText(item.toString());
					}
				};
			}});
		// Display-only converter: fromString always returns null.
		cbRoles.setConverter(new StringConverter<Role>(){
			@Override
			public String toString(Role object) {
				if(object==null) return null;
				return object.toString();
			}
			@Override
			public Role fromString(String string) {
				return null;
			}});
		// The repository hooks are installed last, once the validators are in place.
		setRepository();
	}
	
	/**
	 * Runs after injection, when tenantContext is available, to fill the resident picker.
	 */
	@PostConstruct public void postInit(){
		cbResidents.getItems().addAll(tenantContext.getResidents());
		cbResidents.getSelectionModel().selectedItemProperty().addListener((o,ov,nv)->{
			restTaskFactory.createTask(client->{
				// Every change of resident fetches all of the account's roles again; the filter is
				// applied afterwards.
				List<Role> roles = client.getList(client.pathBuilder().base().slash("account/roles").get(), Role.class);
				// roles come without a self link, so build one from the role id
				roles.stream().forEach(role->role.getLinks().add(new Link(client.pathBuilder().root().slash("roles").slash(String.valueOf(role.getRoleId())).get(), Link.REL_SELF)));
				return roles;
			}).whenDone(roles->{
				// Clearing the selection first keeps a role of the previous resident from being
				// added.
				cbRoles.getSelectionModel().clearSelection();
				// The filter reads the resident selected when the task finishes, which may differ
				// from the one that started it.
				cbRoles.getItems().setAll(roles.stream().filter(r->r.getResidentId().equals(cbResidents.getSelectionModel().getSelectedItem().getResidentId())).collect(Collectors.toList()));		 
			}).execute();
		});
		// With only one resident it is selected at once, which fires the listener above and loads
		// that resident's roles.
		if(tenantContext.getResidents().size()==1) cbResidents.getSelectionModel().select(0);
	}

}
