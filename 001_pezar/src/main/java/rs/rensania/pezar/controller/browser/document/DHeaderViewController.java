/*
 * Shows and saves the header form of the document editor, driven by the document repository's
 * events. A template read creates an empty form in INSERT mode and clears the bottom area; a
 * single read creates the form in UPDATE mode and then sets it to NONE so it opens read-only. Save
 * inserts the new model, or for an update sends it only when its hash code differs from the
 * snapshot taken at form creation or last save. A successful save puts the returned model into the
 * form, leaves edit mode and takes a new snapshot. The tax view is loaded below the form after
 * reads and saves when a tax descriptor exists. The formMode input and the Save button follow
 * whichever FormView was created most recently.
 */
package rs.rensania.pezar.controller.browser.document;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.pezar.controller.browser.EBrowserController;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;

@FXMLView(value = "/fxml/browser/document/DHeaderView.fxml",
          wrappers={FormWrapper.class, LockablePaneWrapper.class})
public class DHeaderViewController extends FXMLController {

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // NODES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML
    private BorderPane rootPane;

    @FXML
    private ScrollPane content;

    @FXML
    private CheckBox chkSubType;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnUpdateHeader;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // SERVICES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Autowired
    private FocusService focusManager;

    @Autowired
    private ControlsFactoryService cfs;


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // INPUT AND OUTPUT
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Input
    private RepositoryFX<Document> documentRepo;

    @Input
    private EBrowserDescriptor browserDescriptor;

    @Input
    private EBrowserController browserController;

    @Input
    private DDetailDescriptor detailDescriptor;

    @Input
    private StringProperty discriminator;

    @Input
    private ObjectProperty<Document> selectedDocument;

    @Input
    private ObjectProperty<FormView.FormMode> formMode;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private FormView<Document> formView;

    // Hash of the model as last loaded or saved; equal hashes count as no change.
    private int modelHashCode;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // FXML methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @FXML
    public void onSave(ActionEvent e) {
        // Nothing happens before a template or document has been read, or when validation fails.
        if (formView != null) {
            if (cfs.validateOnDemand(formView)) {
                final Document model = formView.getModel();
                if (formView.getFormMode() == FormView.FormMode.INSERT) {
                    if (chkSubType.isSelected() && selectedDocument.get() != null) {
                        // A new document becomes a child of the selected one when the sub-type box
                        // is ticked, taking the selected document's id href as its parent.
                        model.setParent(selectedDocument.get().getId().getHref());
                    }
                    documentRepo.insert(model);

                } else if (formView.getFormMode() == FormView.FormMode.UPDATE) {
                    // For example, snapshot 17 and current hash 17 send no request and only leave
                    // edit mode.
                    if (modelHashCode != formView.getModel().hashCode()) {
                        model.setSummary(null);
                        documentRepo.update(model);
                    } else {
                        formView.setFormMode(FormView.FormMode.NONE);
                    }
                }
            }
        }
    }

    @FXML
    public void onUpdateHeader(ActionEvent e) {
        // Switching to UPDATE enables Save through its binding, which in turn disables this
        // button.
        formView.setFormMode(FormView.FormMode.UPDATE);
        formView.requestFocus();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @PostConstruct
    public void configureBinding() {
        // The update-header button is usable only while Save is disabled, that is while the form
        // is in NONE mode.
        btnUpdateHeader.disableProperty().bind(btnSave.disabledProperty().not());
        // The whole view is locked for as long as a repository request runs.
        getRootNode(LockablePane.class).lockedProperty().bind(documentRepo.runningProperty());
    }

    @PostConstruct
    private void configureReadTemplate() {
        documentRepo.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK,
                event -> {
                    // A new document has no tax view, so one left from an earlier document is
                    // removed.
                    rootPane.setBottom(null);
                    createForm(FormView.FormMode.INSERT, (Document) event.getValue());
                });
    }

    @PostConstruct
    private void configureReadOne() {
        documentRepo.addEventFilter(RepositoryFXEvent.READ_ONE_OK,
                event -> {
                    createForm(FormView.FormMode.UPDATE, (Document) event.getValue());
                    formView.setFormMode(FormView.FormMode.NONE);
                    if (formView != null) {
                        // validation is deferred to a later pulse
                        Platform.runLater(() -> cfs.validateOnDemand(formView));
                    }
                    // The tax view is loaded again after every read so it shows the current
                    // document.
                    if (detailDescriptor.getTaxDescriptor() != null) {
                        loadView(DTaxViewController.class).get(view -> rootPane.setBottom(view));
                    }
                });
    }

    @PostConstruct
    private void configureSave() {
        documentRepo.addEventFilter(RepositoryFXEvent.SAVE_OK,
                event -> {
                    formView.setModel((Document) event.getValue());
                    formView.setFormMode(FormView.FormMode.NONE);
                    // The snapshot is taken from the saved value, so an immediate second Save
                    // sends nothing.
                    modelHashCode = event.getValue().hashCode();
                    if (detailDescriptor.getTaxDescriptor() != null) {
                        loadView(DTaxViewController.class).get(view -> rootPane.setBottom(view));
                    }
                });
    }

    private void createForm(FormView.FormMode formMode, Document document) {
        // The sub-type box is shown only when the first form is recursive; every header form is
        // built from that first form.
        chkSubType.setVisible(browserDescriptor.getForms().get(0).isRecursive());

        EFormDescriptor formDescriptor = browserDescriptor.getForms().get(0);

        formView = cfs.createFormView(formDescriptor, Orientation.VERTICAL);
        // Only fields in the field group with id "default" are shown.
        formView.setFieldGroupFilter(g -> "default".equals(g.getGroupId()));
        formView.setFormMode(formMode);
        formView.setModel(document);
        modelHashCode = document.hashCode();
        content.setContent(formView);
        focusManager.setFocus(formView);
        this.formMode.unbind();
        // Each call replaces formView, so the output and the Save button are rebound to the new
        // form's mode; Save is disabled whenever that mode is NONE.
        this.formMode.bind(formView.formModeProperty());
        btnSave.disableProperty().unbind();
        btnSave.disableProperty().bind(formView.formModeProperty().isEqualTo(FormView.FormMode.NONE));
    }

}
