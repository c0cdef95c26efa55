/*
 * Edits one document line in a form built from the line descriptor, and saves it through the line
 * repository it shares with the parent table controller. When the repository reports a template
 * read or a single-record read, a filter registered here builds a new form in insert or update
 * mode. The form goes into the content pane, and any extension view for that form goes into the
 * extension pane. Save sends an insert or an update, and the parent table closes the form when
 * that succeeds. Cancel, or saving an unchanged record, asks the parent to close it directly.
 */
package rs.rensania.pezar.controller.browser.document;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.DLineDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.Output;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.beans.Inventory;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.controller.extension.ExtensibleViewController;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.custom.ReferenceFieldBrowserSupport;
import rs.rensania.pezar.factory.GlyphFactory;

@FXMLView(value = "/fxml/browser/document/DLineFormView.fxml", wrappers = {FormWrapper.class, LockablePaneWrapper.class})
public class DLineFormViewController extends ExtensibleViewController {

    @FXML
    private ScrollPane content;
    
    @FXML
    private ScrollPane extension;
    
    @FXML
    private Label lblEntity;
    
    @Autowired
    private ControlsFactoryService cfs;
    
    @Autowired
    private MessageService messages;
    
    @Input("lineRepository")
    private ObjectProperty<RepositoryFX<DocumentLine>> repository;
    
    @Input
    private DLinesTableViewController parentController;
    
    @Input
    private DLineDescriptor lineDescriptor;
    
    @Input
    private ObjectProperty<Document> selectedDocument;
    
    private FormView<DocumentLine> formView;

    // Hash of the record as it was loaded into the form; onSave compares against it to tell
    // whether an update has anything to send.
    private int modelHashCode;
    
    @FXML
    public void onSave(ActionEvent event) {
        // Nothing is saved until the form passes validation, and with no form built yet the button
        // does nothing.
        if (formView != null && cfs.validateOnDemand(formView)) {
            DocumentLine model = formView.getModel();
            if (formView.getFormMode() == FormView.FormMode.INSERT) {
                repository.get().insert(model);
            } else if (formView.getFormMode() == FormView.FormMode.UPDATE) {
                // An unchanged hash counts as no edits, so no request is sent and the form just
                // closes.
                if (modelHashCode != formView.getModel().hashCode()) {
                    repository.get().update(model);
                } else {
                    parentController.hideForm();
                }
            }
        
        }
    }
    
    @FXML
    public void onCancel(ActionEvent event) {
        parentController.hideForm();
    }
    
    @PostConstruct
    private void initView() {
        lblEntity.setGraphic(GlyphFactory.createGlyph(lineDescriptor.getGlyph()));
        lblEntity.setText(messages.getMessage(lineDescriptor.getLabel()));
    }
    
    @PostConstruct
    private void configureRepository() {
        // The wiring happens in the change listener, so each repository assigned to the property
        // gets its own lock binding and form filters, and the root pane stays locked while a
        // request runs.
        repository.addListener((o, ov, nv) -> {
            RepositoryFX<DocumentLine> newRepository = nv;
            
            newRepository.runningProperty().addListener((o1, ov1, nv1) -> getRootNode(LockablePane.class).setLocked(nv1));
            
            //template
            newRepository.<DocumentLine>addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, e -> {
                createForm(FormView.FormMode.INSERT, e.getValue());
            });
            //read one
            newRepository.<DocumentLine>addEventFilter(RepositoryFXEvent.READ_ONE_OK, e -> {
                createForm(FormView.FormMode.UPDATE, e.getValue());
                if (formView != null) {
                    // Validation is queued to run after the current event is handled, so a record
                    // loaded for editing shows its field errors right away.
                    Platform.runLater(() -> {
                        cfs.validateOnDemand(formView);
                    }); 
                }
            });
        });
    }
    
    
    private void createForm(FormView.FormMode formMode, DocumentLine resource) {
        EFormDescriptor formDescriptor = lineDescriptor.getForm();
        formView = cfs.createFormView(formDescriptor);
        formView.setFormMode(formMode);
        formView.setModel(resource);
        
        // Expects a selected document; its inventory links are resolved to Inventory entities and
        // handed to reference fields. With two links, for example, the output holds both under
        // "inventories" and the first under "inventory"; with none, only an empty "inventories"
        // list is set.
        Document selectedDocument = this.selectedDocument.get();
        Output out = new Output();
        List<Inventory> inventories = new ArrayList<>();
        selectedDocument.getInventories().forEach((link) -> inventories.add(link.getRelatedEntity("reference", Inventory.class)));
        out.and("inventories", inventories);
        if (inventories.size() > 0) {
            out.and("inventory", inventories.get(0));
        }
        formView.findField(container -> container.getControl() instanceof ReferenceFieldBrowserSupport, container -> {
            ((ReferenceFieldBrowserSupport)container.getControl()).setOutput(out);
        });
        
        modelHashCode = resource.hashCode();
        content.setContent(formView);
        // When an extension exists for this form id, it receives the form, the locking root pane
        // and the same inventory output, and its view goes into the extension pane if that pane
        // exists in the FXML.
        loadExtension(formDescriptor.getFormId()).ifPresent(ext -> ext.output(formView)
                                                                      .output("parentView", getRootNode(LockablePane.class))
                                                                      .output(out)
                                                                      .get(view -> {
            if (extension != null) {
                extension.setContent(view);
            }
        }));
                        
    }
    
}
