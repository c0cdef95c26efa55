/*
 * Shows the documents from a repository as top-level rows of a tree table and keeps the rows in
 * step with the repository's read, insert, update, refresh and delete events. It also publishes
 * the selected row into a shared property. Keyword search sends the search field's words to the
 * repository, and the results come back through the READ_MANY_OK handler, which rebuilds the rows.
 * Key and mouse filters move focus between the search field and the table, and Enter or a double
 * click on a row passes the event to the injected action handler. Columns come from the browser
 * table descriptor followed by the document summary descriptor.
 */
package rs.rensania.pezar.controller.browser.document;

import java.net.URL;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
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

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.rest.RepoSearchBuilder;

@FXMLView("/fxml/browser/document/DTablePerspective.fxml")
public class DTablePerspectiveController extends FXMLController {
	@FXML
	public void onKeywordSearch(ActionEvent event) {
		searchByKeywords();
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Builds the id from repository and discriminator; for example, repository documents with
		// discriminator INVOICE gives browser-table-documents-INVOICE.
		String tableId = String.format("browser-table-%s-%s",
				browserDescriptor.getRepository(), browserDescriptor.getDiscriminator());
		tableView.setId(tableId);
		
		// The root is an empty placeholder. Documents are its children, and the handlers below
		// look rows up there.
		tableView.setRoot(new TreeItem<>());
		tableView.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			// While a cell is being edited, Enter is left to the table; otherwise it triggers the
			// action. Up on the first row, or with nothing selected, moves focus back to the
			// search field.
			if (e.getCode() == KeyCode.ENTER && tableView.getEditingCell() == null) {
				onAction.handle(e);
			} else if (e.getCode() == KeyCode.UP &&
					(tableView.getSelectionModel().getSelectedIndex() == 0
					|| tableView.getSelectionModel().getSelectedIndex() == -1)) {
				txtSearch.requestFocus();
			}
		});
		tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
			// A double click counts only when a row is selected, so clicking empty space does
			// nothing.
			if (e.getClickCount() == 2 && tableView.getSelectionModel().getSelectedItem() != null) {
				onAction.handle(e);
			}
		});
		
		// Down moves focus to the table, and Enter starts a keyword search, the same as the search
		// action.
		txtSearch.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			if (e.getCode() == KeyCode.DOWN) {
				tableView.requestFocus();
			}
			if (e.getCode() == KeyCode.ENTER) {
				searchByKeywords();
			}
		});
		
		tableView.getSelectionModel().selectedItemProperty()
				.addListener((observable, oldItem, newItem) -> {
					// A cleared selection is not published, so the property keeps the last
					// selected document.
					if (newItem != null) {
						selectedDocument.set(newItem.getValue());
					}
				});
	}
	
	@PostConstruct
	protected void createColumns() {
		// Browser columns come first, followed by the columns built from the summary descriptor.
		tableView.getColumns().addAll(cfs.createTreeTableColumns(browserDescriptor.getTable()));
		tableView.getColumns().addAll(cfs.createTreeTableColumns(detailDescriptor.getSummaryDescriptor()));
	}
	
	@PostConstruct
	protected void requestFocus() {
		// The search field gets focus while it is enabled; when it is disabled the table gets
		// focus instead.
		if (!txtSearch.isDisabled()) {
			txtSearch.requestFocus();
		} else {
			tableView.requestFocus();
		}
	}
	
	@PostConstruct
	protected void configureReadMany() {
		repository.addEventFilter(RepositoryFXEvent.READ_MANY_OK, e -> {
			Resources<Document> resources = (Resources<Document>) e.getValue();
			// Rows are cleared before the null check, so an empty or missing result leaves an
			// empty table. Otherwise the first row is selected and the table gets focus.
			tableView.getRoot().getChildren().clear();
			if (resources != null && resources.getContent().size() > 0) {
				tableView.getRoot().getChildren().addAll(resources.getContent().stream()
						.map(TreeItem::new)
						.collect(Collectors.toList()));
				tableView.getSelectionModel().select(0);
				tableView.requestFocus();
			}
		});
	}
	
	@PostConstruct
	protected void configureReadOne() {
		repository.addEventFilter(RepositoryFXEvent.READ_ONE_OK, e -> {
			Document document = (Document) e.getValue();
			// Only top-level rows are searched, by id, and a document that is not shown is
			// ignored.
			tableView.getRoot().getChildren().stream()
					.filter(item -> item.getValue().getId().equals(document.getId()))
					.findFirst()
					.ifPresent(item -> item.setValue(document));
		});
	}
	
	@PostConstruct
	protected void configureInsert() {
		repository.addEventFilter(RepositoryFXEvent.INSERT_OK, e -> {
			TreeItem<Document> newItem = new TreeItem<>((Document) e.getValue());
			tableView.getRoot().getChildren().add(newItem);
			// The new row is appended and selected, and the selection listener then publishes it.
			tableView.getSelectionModel().select(newItem);
		});
	}
	
	@PostConstruct
	protected void configureUpdate() {
		// The updated document replaces the value of the currently selected row, so the edited
		// document must be the selected one.
		repository.addEventFilter(RepositoryFXEvent.UPDATE_OK, e -> 
			tableView.getSelectionModel().getSelectedItem().setValue((Document) e.getValue()));
	}
	
	@PostConstruct
	protected void configureRefresh() {
		repository.addEventFilter(RepositoryFXEvent.REFRESH, e -> {
			// Searches the whole tree, and an unknown document is skipped.
			TreeItem<Document> item = findItem((Document) e.getValue(), tableView.getRoot().getChildren());
			if (item != null) {
				item.setValue((Document) e.getValue());
			}
		});
	}
	
	@PostConstruct
	protected void configureDelete() {
		repository.addEventFilter(RepositoryFXEvent.DELETE_OK, e -> {
			TreeItem<Document> item = findItem((Document) e.getValue(), tableView.getRoot().getChildren());
			tableView.getRoot().getChildren().remove(item);
		});
	}
	
	@PostConstruct
	private void configureRepositorySearchUI() {
		// A repository without keyword search disables both search controls, and requestFocus
		// checks that state.
		if (!repository.supportsSearch("keywords")) {
			txtSearch.setDisable(true);
			btnSearch.setDisable(true);
		}
	}
	
	/**
	 * Depth-first search by id. A direct match at one level ends the scan of that level. A match
	 * inside a subtree is recorded, but the remaining siblings are still checked. Returns null
	 * when nothing matches.
	 */
	protected TreeItem<Document> findItem(Document entity, Collection<TreeItem<Document>> collection) {
		TreeItem<Document> result = null;
		for (TreeItem<Document> treeItem : collection) {
			if (treeItem.getValue().getId().equals(entity.getId())) {
				result = treeItem;
				break;
			} else if (treeItem.getChildren().size() > 0) {
				TreeItem<Document> childMatch = findItem(entity, treeItem.getChildren());
				if (childMatch != null) {
					result = childMatch;
				}
			}
		}
		return result;
	}
	
	private void searchByKeywords() {
		// Splits the text on runs of whitespace and joins the words with commas; for example, 'red
		// wool coat' becomes red,wool,coat.
		repository.search(RepoSearchBuilder.byKeywords(StringUtils.join(txtSearch.getText().split("\\s+"), ",")));
	}
	
	protected TreeTableView<Document> getTableView() {
		return tableView;
	}
	
	@FXML
	private HBox container;
	
	@FXML
	private TreeTableView<Document> tableView;
	
	@FXML
	private BorderPane attributeSearchPane;
	@FXML
	private TextField txtSearch;
	@FXML
	private Button btnSearch;
	
	@Autowired
	private ControlsFactoryService cfs;
	
	@Input
	private RepositoryFX<AbstractEntity> repository;
	
	@Input
	private ObjectProperty<Document> selectedDocument;
	
	@Input
	private EBrowserDescriptor browserDescriptor;
	
	/**
	 * Receives both key and mouse events, so the handler must accept either.
	 */
	@Input
	private EventHandler<Event> onAction;
	
	@Input
	private DDetailDescriptor detailDescriptor;
}
