/*
 * Builds the document editor screen: a header form, a summary view and one or more line tables,
 * and owns the toolbar actions for delete, preview and finishing. Each time the document
 * repository reports a successful insert or single read, a fresh line repository is built from
 * that document's "lines" link and published through the lineRepository output, and all its rows
 * are read. With several line descriptors the tables sit in non-closable tabs whose views are
 * loaded by one chained job. The finish step is stacked on top of the root LockablePane and popped
 * again by the callback handed to it.
 */
package rs.rensania.pezar.controller.browser.document;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.DLineDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.fxml.annotation.Output;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.pezar.context.ReportingService;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;

@FXMLView(value = "/fxml/browser/document/DEditorView.fxml", wrappers = LockablePaneWrapper.class)
public class DEditorViewController extends FXMLController {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // NODES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML
    private BorderPane formPane;

    @FXML
    private TitledPane detailsPane;

    @FXML
    private BorderPane summaryPane;

    @FXML
    private ToolBar toolbarLeft;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SERVICES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Autowired
    private UICommands commands;

    @Autowired
    private ReportingService reportingService;

    @Autowired
    private RestClient restClient;

    @Autowired
    private AcceleratorService accelerators;

    @Autowired
    private FocusService focusService;

    @Autowired
    private ControlsFactoryService cfs;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INPUT AND OUTPUT
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Input
    private RepositoryFX<Document> documentRepo;

    @Input
    private ObjectProperty<Document> selectedDocument;

    @Input
    private DDetailDescriptor detailDescriptor;

    /**
     * Filled by the header view, which rebinds it to its current form's mode.
     */
    @Output
    ObjectProperty<FormView.FormMode> formMode = new SimpleObjectProperty<>();

    /**
     * Replaced by a new repository on every insert or single-read success.
     */
    @Output("lineRepository")
    private ObjectProperty<RepositoryFX<DocumentLine>> lineRepo = new SimpleObjectProperty<>();

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private TabPane tabPane;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // FXML method
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML
    public void onDelete(ActionEvent event) {
        // The selection is checked inside the confirm callback, so a selection cleared while the
        // dialog was open deletes nothing.
        commands.showAlert().confirm().withMessage("%alert.delete.msg").withTitle("%alert.delete.title")
                .onConfirmed(e -> {
                            if (selectedDocument.get() != null) {
                                documentRepo.delete(selectedDocument.get());
                            }
                        }
                ).execute();
    }

    @FXML
    public void onFinishDocument() {
        // Undoes the addNodeOnTop below by popping the top node of the same root pane; the finish
        // view receives it as its "onCanceled" input.
        final Runnable onCanceled = () -> getRootNode(LockablePane.class).popNode();

        loadView(DFinishViewController.class).output("onCanceled", onCanceled).get(
                finishView -> getRootNode(LockablePane.class).addNodeOnTop(finishView)
        );
    }

    @FXML
    public void onPreview(ActionEvent event) {
        // Preview does nothing when no document is selected.
        if (selectedDocument.get() != null) {
            reportingService.showReport(selectedDocument.get());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PostConstruct
    private void initViews() {
        // The repository filters are registered before any child view is loaded.
        configureDocumentInsertOrRead();

        loadView(DHeaderViewController.class).get(
                view -> formPane.setCenter(view)
        );

        loadView(DSummaryController.class).get(
                view -> summaryPane.setCenter(view)
        );

        // The line descriptor list must hold at least one entry, because both branches read index
        // 0.
        if (detailDescriptor.getLines().size() > 1) {
            // one tab per line descriptor; all line tables are loaded in a single chained job
            tabPane = new TabPane();
            tabPane.setFocusTraversable(false);
            tabPane.getSelectionModel().selectedItemProperty().addListener(
                    (observable, oldTab, newTab) -> {
                        // A tab gets its content only when its view is loaded, so a tab switch
                        // before then skips the accelerator refresh and focus move.
                        if (newTab != null && newTab.getContent() != null) {
                            accelerators.refresh();
                            focusService.setFocus(newTab.getContent());
                        }
                    }
            );
            detailsPane.setContent(tabPane);

            DLineDescriptor lineDescriptor = detailDescriptor.getLines().get(0);
            Tab tab = addTab(lineDescriptor);
            // The first tab starts the job; each further tab's view is chained onto it, so with
            // three descriptors the chain holds three table views and is started once by load().
            FXMLJob job = loadView(DLinesTableViewController.class).output(
                    lineDescriptor
            ).prepare(tab::setContent);

            for (int i = 1; i < detailDescriptor.getLines().size(); i++) {
                lineDescriptor = detailDescriptor.getLines().get(i);
                tab = addTab(lineDescriptor);
                job = job.loadView(DLinesTableViewController.class).output(
                        lineDescriptor
                ).prepare(tab::setContent);
            }

            job.load();
        } else {
            loadView(DLinesTableViewController.class).output(
                    detailDescriptor.getLines().get(0)
            ).get(
                    detailsPane::setContent
            );
        }
    }

    private void configureDocumentInsertOrRead() {
        // Both an insert and a single read yield a document with a "lines" link, so both rebuild
        // the line repository.
        documentRepo.addEventFilter(RepositoryFXEvent.INSERT_OK,
                event -> createLineRepository(event));

        documentRepo.addEventFilter(RepositoryFXEvent.READ_ONE_OK,
                event -> createLineRepository(event));
    }

    private void createLineRepository(RepositoryFXEvent<?> e) {
        // The previous line repository is dropped rather than reused; consumers of the output see
        // a new instance per document.
        lineRepo.set(new RepositoryFX<>("documentLines",
                        ((Document) e.getValue()).getLink("lines").getHref(),
                        DocumentLine.class, null, restClient)
        );
        if (tabPane != null) {
            // Returns the tab pane to the first line table whenever another document is loaded or
            // inserted.
            tabPane.getSelectionModel().select(0);
        }
        // Rows are requested only after the new repository has been published through lineRepo.
        lineRepo.get().readAll();
    }

    /**
     * Creates a non-closable tab for one line descriptor, keeps the descriptor in the tab's
     * properties under "lineDescriptor", and appends the tab in descriptor order.
     */
    private Tab addTab(DLineDescriptor lineDescriptor) {
        Tab tab = cfs.createAcceleratedTab(lineDescriptor);
        tab.setClosable(false);
        tab.getProperties().put("lineDescriptor", lineDescriptor);
        tabPane.getTabs().add(tab);
        return tab;
    }

}
