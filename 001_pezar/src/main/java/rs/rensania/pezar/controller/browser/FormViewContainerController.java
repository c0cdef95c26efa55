/*
 * Hosts a browser's entity edit form in a scroll pane, with a combo box for choosing which form
 * descriptor to use. Repository events drive the form: READ_TEMPLATE_OK builds an insert form and
 * READ_ONE_OK builds an update form with the combo box disabled. Choosing another form requests a
 * new template for that form id, which comes back through READ_TEMPLATE_OK. onSave validates, then
 * inserts, updates or just hides the form, and the pane is locked while the repository is running.
 */
package rs.rensania.pezar.controller.browser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.util.StringConverter;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.custom.FormView;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.factory.GlyphFactory;

@FXMLView(value = "/fxml/browser/FormViewContainer.fxml", wrappers = {
		FormWrapper.class,
		LockablePaneWrapper.class
})
public class FormViewContainerController extends FXMLController {

	@FXML
	private ComboBox<EFormDescriptor> cbForms;

	@FXML
	private ScrollPane content;

	@FXML
	private Label lblEntity;

	@FXML
	private CheckBox chkSubType;

	@Autowired
	private ControlsFactoryService cfs;

	@Autowired
	private MessageService messages;

	@Input
	private RepositoryFX<AbstractEntity> repository;

	@Input
	private EBrowserDescriptor browserDescriptor;

	@Input
	private EBrowserController browserController;

	@Input
	private StringProperty discriminator;

	@Input
	private ObjectProperty<ResourceEntity> selectedResource = new SimpleObjectProperty<>();

	@Input
	private Runnable onFormCreated;

	private FormView<AbstractEntity> formView;
	// The model's hash taken when the form was built. onSave compares it to detect edits, so a
	// change is seen only if it alters the entity's hashCode.
	private int modelHashCode;
	// Kept in a field so the event handlers can detach it during a programmatic select; otherwise
	// the select would request another template.
	private ChangeListener<EFormDescriptor> cbFormsChangeListener;

	@FXML
	public void onSave(ActionEvent event) {

		// Nothing has been built yet, because no template or entity has been read.
		if (formView == null) {
			return;
		}

		if (!cfs.validateOnDemand(formView)) {
			return;
		}

		AbstractEntity model = formView.getModel();

		if (formView.getFormMode() == FormView.FormMode.INSERT) {

			// In insert mode with sub-type shown and checked, the new entity is attached under the
			// currently selected resource.
			if (chkSubType.isVisible() && chkSubType.isSelected() && selectedResource.get() != null) {
				model.setParent(selectedResource.get().getId().getHref());
			}

			repository.insert(model);

		} else if (formView.getFormMode() == FormView.FormMode.UPDATE) {

			// Only send an update when the model was changed.
			if (modelHashCode != formView.getModel().hashCode()) {
				// Results of insert and update are handled outside this controller; an unchanged
				// model only closes the form.
				repository.update(model);
			} else {
				browserController.hideForm();
			}
		}
	}

	@FXML
	public void onCancel(ActionEvent event) {
		browserController.hideForm();
	}

	@PostConstruct
	private void setLocking() {
		// Requires the root to be a LockablePane, which the LockablePaneWrapper in the view
		// annotation provides.
		getRootNode(LockablePane.class).lockedProperty().bind(repository.runningProperty());
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		
		cbForms.setFocusTraversable(false);
		
		// Fires on programmatic selects as well, so the discriminator always matches the shown
		// form.
		cbForms.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			discriminator.set(newValue.getFormId());
		});

		// The header starts with the first form's alternate label, which needs at least one form
		// in the descriptor.
		lblEntity.setText(messages.getMessage(browserDescriptor.getForms().get(0).getLabelAlternate()));
		Node glyph = GlyphFactory.createGlyph(browserDescriptor.getForms().get(0).getGlyph());
		if (glyph != null) {
			glyph.getStyleClass().add("heading3");
			lblEntity.setGraphic(glyph);
		}

		cbForms.getItems().addAll(browserDescriptor.getForms());

		cbForms.setConverter(new StringConverter<EFormDescriptor>() {

			@Override
			public String toString(EFormDescriptor object) {
				return messages.getMessage(object.getLabel());
			}

			@Override
			public EFormDescriptor fromString(String string) {
				return null;
			}
		});

		// With a single form there is nothing to choose; the READ_TEMPLATE_OK handler still
		// enables the combo box.
		if (cbForms.getItems().size() == 1) {
			cbForms.setDisable(true);
		}

		cbFormsChangeListener = new ChangeListener<EFormDescriptor>() {

			@Override
			public void changed(ObservableValue<? extends EFormDescriptor> observable, EFormDescriptor oldValue,
					EFormDescriptor newValue) {
				Node glyph = GlyphFactory.createGlyph(newValue.getGlyph());
				if (glyph != null) {
					glyph.getStyleClass().add("heading3");
					lblEntity.setGraphic(glyph);
				}
				lblEntity.setText(messages.getMessage(newValue.getLabel()));
				chkSubType.setVisible(newValue.isRecursive());
				// Only requests a template; the form itself is rebuilt in the READ_TEMPLATE_OK
				// handler.
				repository.readTemplate(new Params().param("d", newValue.getFormId()));
			}
		};

		repository.addEventFilter(RepositoryFXEvent.READ_TEMPLATE_OK, event -> {

			AbstractEntity ent = (AbstractEntity) event.getValue();

			cbForms.setDisable(false);
			cbForms.getSelectionModel().selectedItemProperty().removeListener(cbFormsChangeListener);
			// Selects the descriptor whose form id matches the entity's, or nothing if none
			// matches.
			cbForms.getSelectionModel()
					.select(cbForms.getItems().stream().filter(d -> d.getFormId().equals(ent.getFormId())).findFirst()
							.orElse(null));

			createForm(FormView.FormMode.INSERT, ent);

			cbForms.getSelectionModel().selectedItemProperty().addListener(cbFormsChangeListener);

		});

		repository.addEventFilter(RepositoryFXEvent.READ_ONE_OK, event -> {

			AbstractEntity ent = (AbstractEntity) event.getValue();

			// An existing entity's form type cannot be switched while it is edited.
			cbForms.setDisable(true);
			cbForms.getSelectionModel().selectedItemProperty().removeListener(cbFormsChangeListener);
			cbForms.getSelectionModel()
					.select(cbForms.getItems().stream().filter(d -> d.getFormId().equals(ent.getFormId())).findFirst()
							.orElse(null));

			createForm(FormView.FormMode.UPDATE, ent);

			if (formView != null) {
				// Queued on the FX thread so validation runs after the current event, showing the
				// loaded values' state as soon as the form opens.
				Platform.runLater(() -> cfs.validateOnDemand(formView));
			}

		});
	}

	private void createForm(FormView.FormMode formMode, AbstractEntity resource) {

		// Needs a selected descriptor, which both handlers set just before calling this method.
		chkSubType.setVisible(cbForms.getSelectionModel().selectedItemProperty().get().isRecursive());

		EFormDescriptor formDescriptor = cbForms.getSelectionModel().getSelectedItem();
		formView = cfs.createFormView(formDescriptor);

		formView.setFormMode(formMode);
		formView.setModel(resource);
		modelHashCode = resource.hashCode();

		content.setContent(formView);
		// Tells the owner that a new form is now in place.
		onFormCreated.run();
	}

}
