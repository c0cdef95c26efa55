/*
 * Runs the finishing step for one document in two stages. On construction it fetches a fresh copy
 * through the selected document's "self" link, selects the matching form in the combo box and
 * shows that form in UPDATE mode. Next sends the edited document through the repository; its
 * UPDATE_OK filter swaps the form for a note area and disables Next, which through a binding
 * enables Finish. Finish stores the note, updates the document and fetches its "finish" link in
 * one task, then runs both callbacks and shows the report for the returned document. The root pane
 * stays locked while the repository is running.
 */
package rs.rensania.pezar.controller.browser.document;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.ReportingService;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.factory.GlyphFactory;

@FXMLView(value = "/fxml/browser/document/DFinishView.fxml",
        wrappers = {FormWrapper.class, LockablePaneWrapper.class})
public class DFinishViewController extends FXMLController {

    @FXML
    private Label lblEntity;

    @FXML
    private ScrollPane content;

    @FXML
    private ComboBox<EFormDescriptor> cbForms;

    @Autowired
    private RestTaskFactory restTaskFactory;

    @Autowired
    private ControlsFactoryService cfs;

    @Autowired
    private LocaleContext locale;

    @Autowired
    private ReportingService reportingService;

    @Input
    private RepositoryFX<Document> documentRepo;

    @Input("onCanceled")
    private Runnable onCanceled;

    @Input("onFinished")
    private Runnable onFinished;

    @Input
    private ObjectProperty<Document> selectedDocument;

    @Input
    private EBrowserDescriptor browserDescriptor;

    // Null until the fetch started in addForm completes; Next, Finish and the combo listener all
    // use this copy.
    private Document document;

    // One note area is created per view, so text typed into it survives until Finish reads it.
    private TextArea noteArea = new TextArea();

    @FXML
    public void onCancel(ActionEvent event) {
        // Only runs the callback; closing the view is left to whatever the caller passed in.
        onCanceled.run();
    }

    @FXML
    public void onNext(ActionEvent event) {
        // The success path continues in the UPDATE_OK filter registered in configureRepo.
        documentRepo.update(document);
    }

    @FXML
    public void onFinish(ActionEvent event) {
        // The note is put on the document before the task's update, so it goes out with the same
        // request.
        document.addAttribute("note", noteArea.getText());
        restTaskFactory.createTask(client -> {
                    client.update(document);
                    // The second request returns the finished document, which is what whenDone
                    // receives as doc.
                    return client.getSingle(document.getLink("finish"), Document.class);
                }
        ).whenDone(
                doc -> {
                    // The same callback the Cancel button uses runs before onFinished, so the view
                    // is closed before the report is shown.
                    onCanceled.run();
                    onFinished.run();
                    reportingService.showReport(doc);
                }
        ).uiAccessor(getRootNode(LockablePane.class)).execute();
    }

    @PostConstruct
    private void bindButtons() {
        // Finish is disabled exactly while Next is enabled, so it becomes usable only once Next is
        // disabled after a successful update.
        this.getNodeById("button-finish", Button.class).disableProperty().bind(
                this.getNodeById("button-next", Button.class).disableProperty().not()
        );
    }

    @PostConstruct
    private void configureRepo() {
        documentRepo.addEventFilter(RepositoryFXEvent.UPDATE_OK,
            event -> {
                // after the update the form is replaced by the note input
                VBox vbox = new VBox();
                vbox.setSpacing(5.0);
                Label noteLabel = new Label(locale.getMessage("lbl.document.note"));
                vbox.getChildren().addAll(noteLabel, noteArea);
                content.setContent(vbox);

                getNodeById("button-next", Button.class).setDisable(true);
                cbForms.setDisable(true);
            }
        );

        // Follows every running change, unlocking when the repository goes idle.
        documentRepo.runningProperty().addListener(
                (observable, oldValue, newValue) -> getRootNode(LockablePane.class).lockedProperty().set(newValue)
        );
    }

    @PostConstruct
    private void addForm() {
        // Reads the document again through its "self" link instead of editing the selected
        // instance.
        restTaskFactory.createTask(
                client -> client.getSingle(selectedDocument.get().getLink("self"), Document.class)
        ).
        uiAccessor(getRootNode(LockablePane.class)).
        whenDone(
            doc -> {
                document = doc;
                // The combo box is set before its listener exists, so this first selection does
                // not rebuild the form or overwrite the variation.
                selectForm();
                configureVariationChange();
                // Uses the first form whose id equals the document's form id; when none matches,
                // the content pane is left unchanged.
                browserDescriptor.getForms().stream().filter(
                        f -> f.getFormId().equals(document.getFormId())
                ).findFirst().ifPresent(formDescriptor -> {
                    FormView<Document> formView = cfs.createFormView(formDescriptor);
                    formView.setFormMode(FormView.FormMode.UPDATE);
                    formView.setModel(document);
                    content.setContent(formView);
                    formView.requestFocus();
                });
            }
        ).execute();
    }

    private void selectForm() {
        // With no matching form the combo box keeps no selection.
        cbForms.getItems().stream().filter(d -> d.getFormId().equals(document.getFormId())).findAny().ifPresent(
                formDescriptor -> {
                    cbForms.getSelectionModel().select(formDescriptor);
                }
        );
    }

    private void configureVariationChange() {
        cbForms.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldForm, newForm) -> {
                    FormView<Document> formView = cfs.createFormView(newForm);
                    formView.setFormMode(FormView.FormMode.UPDATE);
                    formView.setModel(document);
                    // The variation is the segment after the first slash of the form id, so
                    // "invoice/retail" gives "retail"; an id without a slash throws here.
                    document.setVariation(newForm.getFormId().split("/")[1]);
                    content.setContent(formView);
                    formView.requestFocus();
                }
        );
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        cbForms.setFocusTraversable(false);
        // The label and glyph come from the first form, so the descriptor must list at least one
        // form.
        lblEntity.setText(browserDescriptor.getForms().get(0).getLabelAlternate());
        lblEntity.setGraphic(GlyphFactory.createGlyph(browserDescriptor.getForms().get(0).getGlyph()));
        cbForms.getItems().addAll(browserDescriptor.getForms());
        cbForms.setConverter(new StringConverter<EFormDescriptor>() {
            @Override
            public String toString(EFormDescriptor object) {
                // JavaFX 21 also asks for the text of the empty selection, before a form is chosen.
                return object == null ? null : object.getLabel();
            }

            @Override
            public EFormDescriptor fromString(String string) {
                return null;
            }
        });

        // A single form leaves nothing to choose.
        if (cbForms.getItems().size() == 1) {
            cbForms.setDisable(true);
        }
    }
}
