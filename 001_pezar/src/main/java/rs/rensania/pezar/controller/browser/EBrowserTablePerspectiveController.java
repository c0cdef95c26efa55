/*
 * Shows the entities of a repository in a tree table, with a keyword search box and an optional
 * attribute search pane above it. The repository's result events fill the tree. READ_MANY_OK
 * replaces the top-level rows, while INSERT_OK, UPDATE_OK, REFRESH and DELETE_OK patch single
 * items that findItem locates by id. Selecting a row writes its entity to selectedResource. Enter
 * or a double click calls onTableAction and then writes the entity to committedResource. Setting
 * entityId selects a matching top-level row and scrolls to it. The injected inputs must be present
 * before initialize and the @PostConstruct methods run, since all of them dereference those
 * inputs.
 */
package rs.rensania.pezar.controller.browser;

import java.net.URL;
import java.util.Collection;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.custom.EntityTreeItem;
import rs.rensania.pezar.rest.RepoSearchBuilder;

@FXMLView("/fxml/browser/EBrowserTablePerspective.fxml")
public class EBrowserTablePerspectiveController extends FXMLController {

	@FXML
	private HBox container;
	
	@FXML
	private TreeTableView<AbstractEntity> tableView;	
	
	@FXML
	private BorderPane attributeSearchPane;
	
	@FXML
	private TextField txtSearch;
	
	@FXML
	private Button btnSearch;

	@Autowired
	private RestClient restClient;
	
	@Autowired
	RestTaskFactory restTaskFactory;
	
	@Autowired
	ControlsFactoryService cfs;
	
	@Autowired
	private AcceleratorService accelerators;
	
	@Input
	private RepositoryFX<AbstractEntity> repository;		
	
	@Input
	private ObjectProperty<AbstractEntity> committedResource;	
	
	@Input
	private ObjectProperty<AbstractEntity> selectedResource;
	
	@Input
	private EBrowserDescriptor browserDescriptor;
	
	@Input
	StringProperty entityId;
	
	@Input
	Callback<AbstractEntity, Collection<AbstractEntity>> childrenResolver;	
	
	@Input
	private EventHandler<Event> onTableAction;
	
	/**
	 * Bound from the FXML; it runs the same keyword search as pressing Enter in the text box.
	 */
	@FXML
	public void onKeywordSearch(ActionEvent event) {
		searchByKeywords();					
	}	
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {		
		
		// For example, repository "orders" and discriminator "open" give the id
		// "browser-table-orders-open".
		String tableId = String.format("browser-table-%s-%s", 
				browserDescriptor.getRepository(),
				browserDescriptor.getDiscriminator());
		
		tableView.setId(tableId);		
		// The root is a plain, empty TreeItem; top-level entities are its children, and the
		// entityId lookup, findItem and READ_MANY_OK all start from that child list.
		tableView.setRoot(new TreeItem<>());		
		
		tableView.addEventFilter(KeyEvent.KEY_PRESSED, e -> handleTableViewKeyEvent(e));		
		tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> handleTableViewMouseEvent(e));		
		
		// Down moves focus into the table, and handleTableViewKeyEvent sends focus back here with
		// Up on the first row, so the keyboard can move between box and table.
		txtSearch.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			if(e.getCode() == KeyCode.DOWN)
				tableView.requestFocus();
			
			if(e.getCode() == KeyCode.ENTER)
				searchByKeywords();							
		});
		
		tableView.getSelectionModel().selectedItemProperty().addListener((observable, oldItem, newItem) -> {				
			// A null new item (a cleared selection) leaves selectedResource at its previous
			// entity.
			if(newItem != null)
				selectedResource.set(newItem.getValue());
		});
		
		// entityId works as a one-shot request: only top-level rows are compared, by the href of
		// their id, and a match resets it to null so the same id can be requested again; without a
		// match the value stays set.
		entityId.addListener((observable, oldId, newId) -> {
			if(newId == null)
				return;
			Optional<TreeItem<AbstractEntity>> matchingItem = tableView.getRoot().getChildren().stream()
					.filter(i -> i.getValue().getId().getHref().equals(newId))
					.findFirst();
			matchingItem.ifPresent(i -> {
				tableView.getSelectionModel().select(i);
				tableView.scrollTo(tableView.getRow(i));
				entityId.set(null);
			});					
		});						
		
		// This overwrites any injected resolver; every EntityTreeItem built afterwards loads its
		// children through a blocking REST call on the entity's "children" link.
		childrenResolver = (e) -> {
			return restClient.getResources(e.getLink("children"), repository.getEntityClass()).getContent();		
		};
	}
	
	protected void handleTableViewKeyEvent(KeyEvent e) {
		// The editing-cell check keeps an Enter that ends a cell edit from also committing the
		// row.
		if(e.getCode() == KeyCode.ENTER && tableView.getEditingCell() == null) {
			if(tableView.getSelectionModel().getSelectedItem() != null) {
				// onTableAction runs before committedResource changes, so its handler still sees
				// the previous committed value.
				onTableAction.handle(e);
				committedResource.set(tableView.getSelectionModel().getSelectedItem().getValue());
			}				
		} else if(e.getCode() == KeyCode.UP &&
				(tableView.getSelectionModel().getSelectedIndex() == 0 || tableView.getSelectionModel().getSelectedIndex() == -1)) {
			// Index -1 means nothing is selected, so Up also returns to the search box from an
			// empty selection.
			txtSearch.requestFocus();
		}
	}

	protected void handleTableViewMouseEvent(MouseEvent e) {
		if(e.getClickCount() == 2 && tableView.getSelectionModel().getSelectedItem() != null) {
			onTableAction.handle(e);
			committedResource.set(tableView.getSelectionModel().getSelectedItem().getValue());
		}
	}	
	
	@PostConstruct
	protected void createColumns() {
		tableView.getColumns().addAll(cfs.createTreeTableColumns(browserDescriptor.getTable()));
	}	
	
	@PostConstruct
	protected void requestFocus() {
		// The box is disabled by configureRepositorySearchUI when keyword search isn't supported,
		// and focus then falls back to the table.
		if(!txtSearch.isDisabled())
			txtSearch.requestFocus();
		else
			tableView.requestFocus();
	}
	
	@PostConstruct
	protected void configureReadMany() {
		repository.addEventFilter(RepositoryFXEvent.READ_MANY_OK, e -> {
			// Each result replaces all top-level rows; a null or empty result leaves the table
			// empty and does not move selection or focus.
			Resources<AbstractEntity> resources = (Resources) e.getValue();					
			tableView.getRoot().getChildren().clear();
			
			if(resources != null && resources.getContent().size() > 0) {
				tableView.getRoot().getChildren().addAll(resources.getContent()
						.stream()								
						.map(r -> new EntityTreeItem(r, childrenResolver))
						.collect(Collectors.toList()));
				
				// Selecting row 0 fires the selection listener, so selectedResource follows the
				// first entity of each new result.
				tableView.getSelectionModel().select(0);
				tableView.requestFocus();
			}					
		});				
	}
	
	@PostConstruct
	protected void configureInsert() {
		repository.addEventFilter(RepositoryFXEvent.INSERT_OK, e -> {
			// The parent is fetched asynchronously; a null parent puts the new item at the top
			// level and selects it.
			EntityTreeItem itm = new EntityTreeItem((AbstractEntity) e.getValue(), childrenResolver);
			
			// find parent element				
			restTaskFactory.createTask(client -> client.getSingle(
					itm.getValue().getLink("parent"), repository.getEntityClass()))
			.whenDone(entity -> {
				if(entity != null) {
					// findItem searches the whole loaded tree, so a nested parent is found too.
					EntityTreeItem parent = (EntityTreeItem) findItem(entity, tableView.getRoot().getChildren());

					// find parent node; the item is not added if the parent is not loaded
					if(parent != null) {
						parent.addChild(itm);
						parent.setExpanded(true);
					}
				} else {
					// root element
					tableView.getRoot().getChildren().add(itm);
					tableView.getSelectionModel().select(itm);
				}				
			}).execute();		
		});
	}
	
	@PostConstruct
	protected void configureUpdate() {
		repository.addEventFilter(RepositoryFXEvent.UPDATE_OK, e -> {
			
			// Replacing only the value keeps the item's children and expanded state.
			TreeItem<AbstractEntity> item = findItem((AbstractEntity) e.getValue(), tableView.getRoot().getChildren());					
			if(item != null)
				item.setValue((AbstractEntity) e.getValue());			
		});			
	}
	
	@PostConstruct
	protected void configureRefresh() {
		repository.addEventFilter(RepositoryFXEvent.REFRESH, e -> {
			// Same in-place replacement as an update, driven by REFRESH events.
			TreeItem<AbstractEntity> item = findItem((AbstractEntity) e.getValue(), tableView.getRoot().getChildren());					
			if(item != null)
				item.setValue((AbstractEntity) e.getValue());			
		});	
	}
	
	@PostConstruct
	protected void configureDelete() {
		repository.addEventFilter(RepositoryFXEvent.DELETE_OK, e -> {
			// Top-level items sit under the plain root, not an EntityTreeItem, so they take the
			// second branch and are removed from the root's child list.
			TreeItem<AbstractEntity> item = findItem((AbstractEntity) e.getValue(), tableView.getRoot().getChildren());					
			if(item != null)
				if(item.getParent() instanceof EntityTreeItem)
					((EntityTreeItem) item.getParent()).removeChild((EntityTreeItem) item);
				else
					tableView.getRoot().getChildren().remove(item);
		});	
	}
	
	@PostConstruct
	private void configureRepositorySearchUI() {		
		
		// disable text searchbox if keywords search is not supported
		if(!repository.supportsSearch("keywords")) {
			txtSearch.setDisable(true);
			btnSearch.setDisable(true);
		}
		
		if(!repository.isSearchable()) {
			container.getChildren().remove(attributeSearchPane);
		}
		
		// The attribute pane stays only when the repository supports "attributes" search and the
		// descriptor defines a search; otherwise it is removed, possibly after the removal above.
		if(repository.supportsSearch("attributes") && browserDescriptor.getSearch() != null) {
			loadView(EBrowserTableSearchViewController.class)
					.get(node -> {
						// The search view arrives after the browser was shown, so its keys are
						// collected now.
						attributeSearchPane.setCenter(node);
						accelerators.refresh();
					});
		} else {
			container.getChildren().remove(attributeSearchPane);
		}
	}
	
	/**
	 * Searches depth-first by id equality and returns null when nothing matches. A match at the
	 * current level ends the loop, but a match inside a subtree does not, so a later sibling or
	 * deeper match replaces it.
	 */
	protected TreeItem<AbstractEntity> findItem(AbstractEntity entity, Collection<TreeItem<AbstractEntity>> collection) {
		TreeItem<AbstractEntity> result = null;
		
		for(TreeItem<AbstractEntity> treeItem : collection) {
			if(treeItem.getValue().getId().equals(entity.getId())) {
				result = treeItem;
				break;
			}
			
			if(treeItem.getChildren().size() > 0) {
				TreeItem<AbstractEntity> childMatch = findItem(entity, treeItem.getChildren());
				if(childMatch != null)
					result = childMatch;
			}									
		}
		
		return result;
	}
	
	// splits the searchbox text on whitespace, joins the keywords with commas and searches the repository
	private void searchByKeywords() {
		// Example: the text " red  small box" becomes "red,small,box".
		repository.search(RepoSearchBuilder.byKeywords(
				StringUtils.join(txtSearch.getText().trim().split("\\s+"), ",")));
	}		
	
	/**
	 * Gives subclasses access to the table the FXML injects.
	 */
	protected TreeTableView<AbstractEntity> getTableView() {
		return tableView;
	}		
}
