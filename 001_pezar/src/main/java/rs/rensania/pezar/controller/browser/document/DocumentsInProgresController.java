/*
 * Shows a browser of documents backed by a REST repository and builds its subviews asynchronously.
 * initialize looks up the repository by repositoryId and pins a static "status" parameter on it.
 * loadViews reads the browser descriptor, fetches the detail descriptor over REST, and then loads
 * the editor, table, navigation and totals views; the table view starts the first search.
 * Repository event filters show the editor after a template or a single document is read, and
 * remove it after a delete. The root pane stays locked while the repository is running.
 */
package rs.rensania.pezar.controller.browser.document;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.fxml.annotation.Output;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentSum;
import rs.rensania.pezar.browser.EBrowser;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.RepoNavigationViewController;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.rest.RepoSearchBuilder;
import rs.rensania.pezar.rest.UIDescriptorReader;

@FXMLView(value = "/fxml/browser/document/DocumentsInProgresView.fxml",
	wrappers = LockablePaneWrapper.class)
public class DocumentsInProgresController extends FXMLController implements EBrowser {
	@FXML
	private BorderPane perspectiveContainer;
	@FXML
	private BorderPane navigationBox;
	@FXML
	private BorderPane summaryContainer;

	@Autowired
	private UICommands uiCommands;
	@Autowired
	private RestTaskFactory restTaskFactory;
	@Autowired
	private UIDescriptorReader uiDescReader;
	@Autowired
	private RepositoryFXContext repoCtx;

	@Input
	private RepositorySearch initialSearch;
	@Input
	private String repositoryId;
	@Output
	private EBrowserDescriptor browserDescriptor;
	@Output
	private RepositoryFX<Document> documentRepo;
	@Output
	private DDetailDescriptor detailDescriptor;
	@Output(value = "selectedDocument")
	private ObjectProperty<Document> selectedDocument = new SimpleObjectProperty<>();

	@Output
	private EventHandler<Event> onAction = e -> onEdit(null);

	@Output(value = "globalSummary")
	private List<DocumentSum> summary = new ArrayList<>();

	// Node views
	private Node editorView;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		documentRepo = repoCtx.getRepositoryFX(repositoryId);
		// A static parameter, so it is sent with every later search on this repository, including
		// refreshes.
		documentRepo.staticParam("status", "0");
	}

	@FXML
	protected void onNew(ActionEvent event) {
		// Obrati paznju sto prihvatas prvu formu u listi
		documentRepo.readTemplate(new Params().param("d", browserDescriptor.getForms().get(0).getFormId()));
	}

	@FXML
	protected void onEdit(ActionEvent event) {
		if(selectedDocument.get() == null)
			return;
		// Only starts the read; the READ_ONE_OK filter shows the editor once the document arrives.
		documentRepo.readOne(selectedDocument.get().getId());
	}

	@FXML
	public void onDelete(ActionEvent event) {
		if(selectedDocument.get() == null)
			return;

		uiCommands.
			showAlert().
			confirm().
			withMessage("%alert.delete.msg").
			withTitle("%alert.delete.title").
			onConfirmed(e -> {
				// Checked again because the selection can change or be cleared while the
				// confirmation dialog is open.
				if(selectedDocument.get() != null)
					documentRepo.delete(selectedDocument.get());
			}).execute();
	}

	@FXML
	public void onRefresh(ActionEvent event) {
		// Repeats the most recent search unchanged, so filters and paging stay as they were; the
		// editor's onFinished callback also calls this.
		documentRepo.search(documentRepo.getLastSearch());
	}

	@FXML
	public void onTablePerspective(ActionEvent event) {

	}

	@FXML
	public void onGridPerspective(ActionEvent event) {

	}

	@PostConstruct
	private void loadViews() {
		// Each step runs in the callback of the one before: the browser descriptor, then the
		// detail descriptor, then the subviews. Anything that needs either descriptor must wait
		// for these callbacks.
		uiDescReader.readBrowserDescriptorForBrowserId(repositoryId, d -> {
			browserDescriptor = d;
			restTaskFactory.
			createTask(client -> {
				// For a browser id "docs/inbox", the path ends in
				// ui-descriptors/browsers/docs/inbox/details.
				String path = client.pathBuilder().
					base().
					slash("ui-descriptors").
					slash("browsers").
					slash(browserDescriptor.getBrowserId()).
					slash("details").
					get();
				return client.getObject(path, DDetailDescriptor.class, null);
			}).
			whenDone(descriptor -> {
				detailDescriptor = descriptor;
				// Given to the editor: closing it removes its view and reloads the list with the
				// last search.
				Runnable onFinished = () -> {
					uiCommands.removeView(editorView).execute();
					onRefresh(null);
				};

				// The editor gets this controller's values as inputs, plus the onFinished callback
				// under its own name.
				loadView(DEditorViewController.class).
					output(this).
					output("onFinished", onFinished).
					get(view -> editorView = view);

				loadView(DTablePerspectiveController.class).
					get(view -> {
						perspectiveContainer.setCenter(view);
						// Nije postavljen search, pa moramo prikazati dokumente u obradi
						if(initialSearch == null)
							initialSearch = RepoSearchBuilder.
								documentsInProgres(browserDescriptor.getBrowserId().split("/")[1]);
						// The search is issued only after the table view is in place, so the first
						// results have a view to show in.
						documentRepo.search(initialSearch);
					});

				loadView(RepoNavigationViewController.class).
					get(view -> navigationBox.setCenter(view));

				loadView(DTotalsController.class).
				get(view -> summaryContainer.setCenter(view));
			}).
			execute();
		});
	}

	@PostConstruct
	private void configureBinding() {
		// Uses documentRepo, so initialize must already have set it; the pane is locked while any
		// repository request is running.
		getRootNode(LockablePane.class).lockedProperty().
			bind(documentRepo.runningProperty());
	}

	@PostConstruct
	private void configureReadTemplate() {
		documentRepo.
		addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, e -> {
			uiCommands.
				displayContent(editorView).
				execute();
		});
	}

	@PostConstruct
	private void configureReadOne() {
		documentRepo.
		addEventFilter(RepositoryFXEvent.READ_ONE_OK, e -> {
			uiCommands.
				displayContent(editorView).
				execute();
		});
	}

	@PostConstruct
	private void configureDelete() {
		// After a successful delete the editor is closed, even when the delete was started from
		// the list.
		documentRepo.
		addEventFilter(RepositoryFXEvent.DELETE_OK, e -> {
			uiCommands.
				removeView(editorView).
				execute();
		});
	}

	@Override
	public void setOnCommit(EventHandler<Event> onCommit) {
		// This browser accepts no commit handler; calling it always throws.
		throw new IllegalArgumentException("Method not supported");
	}

	@Override
	public AbstractEntity getCommittedResource() {
		throw new IllegalArgumentException("Method not supported");
	}

	@Override
	public void onOpened() {
		throw new IllegalArgumentException("Method not supported");
	}
}
