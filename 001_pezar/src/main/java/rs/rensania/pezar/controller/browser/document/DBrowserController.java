/*
 * Document browser that runs a shared document repository and assembles its child views. After
 * injection, a background task fetches the detail descriptor for this browser's id. It then loads
 * the editor, table perspective, navigation, totals and attribute search views into their panes,
 * and starts the first search. Repository events drive what is shown: a successful read or
 * template read displays the editor, and a successful delete removes it. The root pane stays
 * locked while a request runs. The toolbar handlers act on the selected document and skip when
 * none is selected.
 */
package rs.rensania.pezar.controller.browser.document;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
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
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.ReportingService;
import rs.rensania.pezar.controller.RepoNavigationViewController;
import rs.rensania.pezar.controller.browser.EBrowserTableSearchViewController;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.rest.RepoSearchBuilder;

@FXMLView(
    value = "/fxml/browser/document/DBrowserView.fxml",
    wrappers = LockablePaneWrapper.class)
public class DBrowserController extends FXMLController implements EBrowser {

    @FXML
    private BorderPane perspectiveContainer;
    @FXML
    private BorderPane navigationBox;
    @FXML
    private BorderPane summaryContainer;
    @FXML
    private BorderPane attributeSearchPane;
    @Autowired
    private UICommands uiCommands;
    @Autowired
    private RestTaskFactory restTaskFactory;
    @Autowired
    private ReportingService reportingService;
    @Autowired
    private AcceleratorService accelerators;
    @Input
    private RepositoryFX<Document> documentRepo;
    @Input
    private EBrowserDescriptor browserDescriptor;
    @Input
    private RepositorySearch initialSearch;
    @Output
    private DDetailDescriptor detailDescriptor;
    /**
     * This output is exposed under the name "selectedDocument". The edit, delete and view actions
     * each act on its current value.
     */
    @Output(value = "selectedDocument")
    private ObjectProperty<Document> selectedDocument = new SimpleObjectProperty<>();
    /**
     * The default action opens the report for the selected document.
     */
    @Output
    private EventHandler<Event> onAction = (e -> onView(null));
    @Output(value = "globalSummary")
    private List<DocumentSum> summary = new ArrayList<>();
    @Output
    StringProperty entityId = new SimpleStringProperty();
    private Node editorView;

    public void initialize(URL location, ResourceBundle resource) {
        // Fixes the "status" parameter on every request made by this repository.
        documentRepo.staticParam("status", "1");
    }

    @FXML
    protected void onEdit(ActionEvent event) {
        if (selectedDocument.get() == null) {
            return;
        }
        // Only the read is requested here. Its READ_ONE_OK event makes configureReadOne display
        // the editor.
        documentRepo.readOne(selectedDocument.get().getId());
    }

    @FXML
    public void onDelete(ActionEvent event) {
        if (selectedDocument.get() == null) {
            return;
        }
        uiCommands.showAlert().confirm()
            .withMessage("%alert.delete.msg")
            .withTitle("%alert.delete.title")
            .onConfirmed(e -> {
                // The selection is checked again on confirmation, because it may have changed
                // while the dialog was open.
                if (selectedDocument.get() != null) {
                    documentRepo.delete(selectedDocument.get());
                }
            }).execute();
    }

    @FXML
    public void onRefresh(ActionEvent event) {
        // Reruns the last search as it was.
        documentRepo.search(documentRepo.getLastSearch());
    }

    @FXML
    public void onView(ActionEvent event) {
        if (selectedDocument.get() != null) {
            reportingService.showReport(selectedDocument.get());
        }
    }

    @FXML
    public void onTablePerspective(ActionEvent event) {

    }

    @FXML
    public void onGridPerspective(ActionEvent event) {

    }

    @PostConstruct
    private void loadViews() {
        restTaskFactory.createTask(client -> {
            // Builds the path base/ui-descriptors/browsers/{browserId}/details.
            final String path = client.pathBuilder().base().slash("ui-descriptors")
                .slash("browsers").slash(browserDescriptor.getBrowserId())
                .slash("details").get();
            return client.getObject(path, DDetailDescriptor.class, null);
        }).whenDone(descriptor -> {
            // The descriptor is assigned before the child views are loaded, so it is already set
            // when the editor takes this controller as output.
            detailDescriptor = descriptor;
            final Runnable onFinished = () -> {
                // When the editor finishes, it removes its own view.
                uiCommands.removeView(editorView).execute();
            };
            loadView(DEditorViewController.class)
                .output(this)
                .output(rs.rensania.fxml.Output.value("onFinished", onFinished))
                .get(view -> {
                    editorView = view;
                });
            loadView(DTablePerspectiveController.class)
                .get(view -> {
                    perspectiveContainer.setCenter(view);
                    // Without a given search, the browser id must contain a "/". The part after
                    // the first slash selects the finished-documents search; for example,
                    // "docs/invoice" gives "invoice".
                    if (initialSearch == null) {
                        initialSearch = RepoSearchBuilder.documentsFinished(
                            browserDescriptor.getBrowserId().split("/")[1]);
                    }
                    // The first search runs only after the table view is in its container.
                    documentRepo.search(initialSearch);
                });
            loadView(RepoNavigationViewController.class).get(view -> navigationBox.setCenter(view));
            loadView(DTotalsController.class).get(view -> summaryContainer.setCenter(view));
            loadView(EBrowserTableSearchViewController.class).get(view -> {
                // The search view arrives after the browser was shown, so its keys are collected
                // now.
                attributeSearchPane.setCenter(view);
                accelerators.refresh();
            });
        }).execute();
    }

    @PostConstruct
    private void configureBinding() {
        documentRepo.runningProperty().addListener((o, ov, nv) -> {
            // Locks the root pane while the repository is running and unlocks it when the request
            // ends.
            getRootNode(LockablePane.class).setLocked(nv);
        });
    }

    @PostConstruct
    private void configureReadTemplate() {
        // Creating a document from a template opens the same editor view as reading one.
        documentRepo.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK,
            e -> uiCommands.displayContent(editorView).execute());
    }

    @PostConstruct
    private void configureReadOne() {
        documentRepo.addEventFilter(RepositoryFXEvent.READ_ONE_OK,
            e -> uiCommands.displayContent(editorView).execute());
    }

    @PostConstruct
    private void configureDelete() {
        // A successful delete closes the editor view.
        documentRepo.addEventFilter(RepositoryFXEvent.DELETE_OK,
            e -> uiCommands.removeView(editorView).execute());
    }

    @Override
    public void onOpened() {
        // This browser does not support the open and commit parts of EBrowser, so each of these
        // three methods throws on any call.
        throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public void setOnCommit(EventHandler<Event> onCommit) {
        throw new IllegalArgumentException("Method not supported");
    }

    @Override
    public AbstractEntity getCommittedResource() {
        throw new IllegalArgumentException("Method not supported");
    }
}
