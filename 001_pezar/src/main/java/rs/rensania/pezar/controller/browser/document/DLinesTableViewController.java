/*
 * Lists, in a tree table, the lines of the current document whose discriminator matches this
 * descriptor, and drives the line repository to create, edit, delete and refresh them. Document
 * repository events decide what is shown: a template read empties the table, while reading or
 * inserting a document calls initRepo, which clears the rows and registers the line-repository
 * filters that fill and update them. Template and single-line reads push the line form on top of
 * the lockable root pane, and successful inserts and updates pop it again. The form is loaded once
 * from DLineFormViewController with this controller passed to it. While the form mode is anything
 * other than NONE, the table view is disabled.
 */
package rs.rensania.pezar.controller.browser.document;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.DLineDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.controller.RepoNavigationViewController;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;

@FXMLView(value = "/fxml/browser/document/DLinesTableView.fxml", wrappers = LockablePaneWrapper.class)
public class DLinesTableViewController extends FXMLController implements Initializable {

    @FXML
    private TreeTableView<DocumentLine> tableView;
    
    @FXML 
    private BorderPane navigationBox;
    
    @Autowired
    RestTaskFactory restTaskFactory;
    @Autowired
    RestClient restClient;
    @Autowired
    UICommands uiCommands;
    @Autowired
    ControlsFactoryService cfs;
    
    @Input
    private DLineDescriptor lineDescriptor;
    @Input
    private ObjectProperty<FormView.FormMode> formMode;
    
    @Input("lineRepository")
    private ObjectProperty<RepositoryFX<DocumentLine>> lineRepo;

    @Input
    RepositoryFX<Document> documentRepo;

    private Parent formContainer;
    /**
     * Mirrors the value of the selected tree row, or null when nothing is selected; the edit and
     * delete actions read it.
     */
    private ObjectProperty<DocumentLine> selectedItem = new SimpleObjectProperty<>();
    
    
    
    public void initialize(URL location, ResourceBundle resources) {
        // Derives the table id from the document repository id, so a repository id "documents/in"
        // gives "documents-in-items".
        String tableId = String.format("%s-items", documentRepo.getId().replace("/", "-"));
        tableView.setId(tableId);
    }
    
    @FXML
    protected void onNew(ActionEvent event) {
        // Asks for a blank line of this table's kind; the READ_TEMPLATE_OK reply opens the form in
        // insert mode.
        lineRepo.get().readTemplate(new Params().param("d", lineDescriptor.getDiscriminator()));
    }
    
    @FXML
    protected void onEdit(ActionEvent event) {
        if (selectedItem.get() != null) {
            // Loads the full line by its self link; the READ_ONE_OK reply opens the form in update
            // mode.
            lineRepo.get().readOne(selectedItem.getValue().getLink("self"));
        }
    }
    
    @FXML
    public void onDelete(ActionEvent event) {
        if (selectedItem.get() == null)
            return;
        
        uiCommands.showAlert()
                  .confirm()
                  .withMessage("%alert.delete.msg")
                  .withTitle("%alert.delete.title")
                  .onConfirmed(e -> {
                      // The selection is checked again when the user confirms, since it can change
                      // while the dialog is open.
                      if (selectedItem.get() != null) {
                        lineRepo.get().delete(selectedItem.get());
                      }
                  }).execute();
    }
    
    @FXML
    public void onRefresh(ActionEvent event) {
        // Repeats the repository's last search, and the READ_MANY_OK filter then rebuilds the
        // rows.
        lineRepo.get().search(lineRepo.get().getLastSearch());
    }
    
    @PostConstruct
    public void initView() {
        
        // Enter and double-click are both shortcuts for edit.
        tableView.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            if (e.getCode() == KeyCode.ENTER)
                onEdit(null);
        });
        tableView.addEventFilter(MouseEvent.MOUSE_CLICKED, e -> {
            if (e.getClickCount() == 2)
                onEdit(null);
        });
        
        // Rows are children of an empty root item, and every reload clears and refills those
        // children.
        tableView.setRoot(new TreeItem<>());
        tableView.getSelectionModel().selectedItemProperty()
                 .addListener((o, ov, nv) -> selectedItem.set(nv != null ? nv.getValue() : null));
        
        formMode.addListener((o, ov, nv) -> {
            // While a form is open the whole view is disabled, so the user cannot change the
            // selection under the form; focus returns to the table when the mode goes back to
            // NONE.
            getRootNode(Node.class).setDisable(nv != FormView.FormMode.NONE);
            if (nv == FormView.FormMode.NONE) {
                tableView.requestFocus();
            }
        });
        
        // The form view is loaded once here and kept in formContainer; passing this controller as
        // output supplies it to that view.
        loadView(RepoNavigationViewController.class).prepare(navigationBox::setCenter)
                                                    .loadView(DLineFormViewController.class).ofType(Parent.class)
                                                    .output(this)
                                                    .prepare(view -> formContainer = view)
                                                    .load();        
    }
    
    @PostConstruct
    private void configureDocumentReadTemplate(){
        // A new document has no lines yet, so the rows are simply cleared.
        documentRepo.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, ev -> {
            tableView.getRoot().getChildren().clear();
        });
    }

    @PostConstruct
    private void configureDocumentReadOne(){
        documentRepo.<Document>addEventFilter(RepositoryFXEvent.READ_ONE_OK, ev -> {
            initRepo(ev);
        });
    }

    @PostConstruct
    private void configureDocumentInsert(){
        documentRepo.<Document>addEventFilter(RepositoryFXEvent.INSERT_OK, ev -> {
            initRepo(ev);
        });
    }

    private void initRepo(RepositoryFXEvent<?> e) {

        // Rows and selection are cleared before the line repository reports, so the previous
        // document's lines do not stay visible.
        tableView.getRoot().getChildren().clear();
        tableView.getSelectionModel().clearSelection();

        lineRepo.get().<Resources<DocumentLine>>addEventFilter(RepositoryFXEvent.READ_MANY_OK, ev -> {

            Resources<DocumentLine> resources = ev.getValue();
            tableView.getRoot().getChildren().clear();
            if (resources != null) {
                if (resources.getContent().size() > 0) {

                    // Only lines with this descriptor's discriminator become rows. If a response
                    // holds five lines and two match, for example, the table gets two rows and the
                    // first is selected.
                    tableView.getRoot().getChildren().addAll(resources.getContent()
                                                                      .stream()
                                                                      .filter(line -> line.getDiscriminator()
                                                                                          .equals(lineDescriptor.getDiscriminator()))
                                                                      .map(l -> new TreeItem<>(l))
                                                                      .collect(Collectors.toList()));
                    tableView.getSelectionModel().select(0);
                    tableView.requestFocus();
                }
            }
        });

        lineRepo.get().<DocumentLine>addEventFilter(RepositoryFXEvent.INSERT_OK, ev -> {
            DocumentLine line = ev.getValue();
            // This filter and the ones after it ignore lines whose discriminator differs from this
            // descriptor's.
            if (!line.getDiscriminator().equals(lineDescriptor.getDiscriminator())) {
                return;
            }

            TreeItem<DocumentLine> newItem = new TreeItem<>(line);
            tableView.getRoot().getChildren().add(newItem);

            tableView.getSelectionModel().select(newItem);
            uiCommands.showNotification()
                    .success()
                    .withText("%msg.save-success")
                    .withPosition(Pos.BOTTOM_RIGHT)
                    .withDuration(1)
                    .execute();
            hideForm();
            // After a successful insert, the form closes and a new template is requested at once,
            // so lines can be entered one after another.
            onNew(null);
        });

        lineRepo.get().<DocumentLine>addEventFilter(RepositoryFXEvent.UPDATE_OK, ev -> {
            DocumentLine line = ev.getValue();
            if (!line.getDiscriminator().equals(lineDescriptor.getDiscriminator()))
                return;

            // Relies on the selected row still being the updated line; its value is replaced in
            // place instead of reloading the list.
            tableView.getSelectionModel().getSelectedItem().setValue(line);
            hideForm();
            uiCommands.showNotification()
                    .success()
                    .withText("%msg.save-success")
                    .withPosition(Pos.BOTTOM_RIGHT)
                    .withDuration(1)
                    .execute();

        });

        lineRepo.get().<DocumentLine>addEventFilter(RepositoryFXEvent.DELETE_OK, ev -> {
            DocumentLine line = ev.getValue();
            if (!line.getDiscriminator().equals(lineDescriptor.getDiscriminator()))
                return;

            // Removes the selected row, which is the one onDelete sent for deletion.
            tableView.getRoot().getChildren().remove(tableView.getSelectionModel().getSelectedItem());
        });

        lineRepo.get().<DocumentLine>addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, ev -> {
            DocumentLine line = ev.getValue();
            if (!line.getDiscriminator().equals(lineDescriptor.getDiscriminator()))
                return;

            showForm();
        });

        lineRepo.get().<DocumentLine>addEventFilter(RepositoryFXEvent.READ_ONE_OK, ev -> {
            DocumentLine line = ev.getValue();
            if (!line.getDiscriminator().equals(lineDescriptor.getDiscriminator()))
                return;

            showForm();
        });

        // Unbinding first drops a binding left by an earlier call, and the root pane then locks
        // while the current line repository has a request running.
        getRootNode(LockablePane.class).lockedProperty().unbind();
        getRootNode(LockablePane.class).lockedProperty().bind(lineRepo.get().runningProperty());

    }
    
    @PostConstruct
    protected void createColumns() {
        // Columns come from the descriptor's table definition, built by the controls factory.
        tableView.getColumns().addAll(cfs.createTreeTableColumns(lineDescriptor.getTable()));
    }
    
    private void showForm() {
        getRootNode(LockablePane.class).addNodeOnTop(formContainer, false);
    }
    
    public void hideForm() {
        // Does nothing until the form view is loaded; after that it pops the top node of the root
        // pane, which is the form pushed by showForm.
        if (formContainer != null)
            getRootNode(LockablePane.class).popNode();
    }
    
    
}
