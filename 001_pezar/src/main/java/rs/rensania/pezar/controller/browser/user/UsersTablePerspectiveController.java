/*
 * Lists users in a table bound to the repository's response list and publishes the selected row
 * through the given selectedResource property. Choosing a resident runs a search restricted to
 * that residentId. When a new list arrives and no row is selected, the first row is selected and
 * the table takes focus.
 */
package rs.rensania.pezar.controller.browser.user;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.beans.User;
import rs.rensania.pezar.context.TenantContext;

@FXMLView(value="/fxml/user/UsersTablePerspective.fxml")
public class UsersTablePerspectiveController extends FXMLController{
	
    @FXML private HBox container;
    
    @FXML private TextField txtSearch;
    
    @FXML private Button btnSearch;
    
    @FXML private TableColumn<User, String> colFirstName;
    
    @FXML private TableColumn<User, String> colLastName;
    
    @FXML private TableColumn<User, String> colUserName;
    
    @FXML private TableColumn<User, Boolean> colEnabled;
    
    @FXML private TableColumn<User, Resident> colDefaultResident;
    
    @FXML private TableView<User> tableView;
    
    @FXML private ComboBox<Resident> cbResidents;
    
    @Autowired private TenantContext tenantContext;
    
    @Input private RepositoryFX<User> repository;
    
    @Input private ObjectProperty<User> selectedResource;
    
    @FXML public void onSearch(ActionEvent event){
    	
    }
    
    private void setRepository(){
    	// Binding makes the table selection the only source of the selected resource; setting the
    	// property elsewhere would fail while it is bound.
    	selectedResource.bind(tableView.getSelectionModel().selectedItemProperty());
    	// The table shows the repository's current response list directly, so each search replaces
    	// its rows.
    	tableView.itemsProperty().bind(repository.getResponseCollection().responseListProperty());
    	repository.getResponseCollection().responseListProperty().addListener((o,ov,nv)->{
    		tableView.requestFocus();
    		// For example, three users arriving with no selection leave row 0 selected; an
    		// existing selection is kept.
    		if(nv.size()>0 && tableView.getSelectionModel().getSelectedIndex()==-1)
    			tableView.getSelectionModel().select(0);
    	});
    }
    
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		colFirstName.setCellValueFactory(cellData->cellData.getValue().firstNameProperty());
		colLastName.setCellValueFactory(cellData->cellData.getValue().lastNameProperty());
		colUserName.setCellValueFactory(cellData->cellData.getValue().usernameProperty());
		colEnabled.setCellValueFactory(cellData->cellData.getValue().enabledProperty());
		// The user holds only a residentId, so it is resolved to the tenant's resident, null when
		// unknown; the property is built on each call and does not follow later changes.
		colDefaultResident.setCellValueFactory(cellData->{
				String residentId = cellData.getValue().getDefaultResident();
				return new SimpleObjectProperty<>(tenantContext.getResidents().stream().filter(res->res.getResidentId().equals(residentId)).findFirst().orElse(null));
			});
		cbResidents.getItems().addAll(tenantContext.getResidents());
		// With a single resident it is selected before the listener exists, so no search fires
		// from it and the initial listing comes from the browser's initial search.
		if(tenantContext.getResidents().size()==1) cbResidents.getSelectionModel().select(0);
		cbResidents.getSelectionModel().selectedItemProperty().addListener((o,ov,nv)-> {
			// Each new resident choice replaces the list with that resident's users, found through
			// the "resident" search rel.
			repository.search(
					RepositorySearch.builder()
						.withRel("resident")
						.withParam("residentId", nv.getResidentId()).build());
			});
		setRepository();
	}

}
