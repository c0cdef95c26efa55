/*
 * Presents a REST repository as a browser that combines a navigation view, a perspective view (a
 * table by default) and a form view. The perspective view and the form view are both given this
 * controller as their output target. Toolbar handlers call the repository to read a template, read
 * the selected resource, delete or re-run a search. Repository events then drive the UI: a save
 * hides the form, and saves and deletes raise notifications. Results without a "new" link disable
 * creating. Committed resources are handed to the onCommit handler and then cleared, and the root
 * pane stays locked while the repository is running.
 */
package rs.rensania.pezar.controller.browser;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.fxml.annotation.Output;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.browser.EBrowser;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.RepoNavigationViewController;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.rest.RepoSearchBuilder;

@FXMLView(value = "/fxml/browser/EBrowserView.fxml", wrappers = LockablePaneWrapper.class)
@SuppressWarnings("unchecked")
public class EBrowserController extends FXMLController implements EBrowser {

	////////////////////////////////////////////////////////////////////
	// Dependency injected properties
	////////////////////////////////////////////////////////////////////
	/**
	 * Perspective content container.
	 */
	@FXML
	private BorderPane perspectiveContainer;

	/**
	 * Browser navigation box.
	 */
	@FXML
	private BorderPane navigationBox;

	/**
	 * Global ui commands. Used for showing notifications, alerts and similar.
	 */
	@Autowired
	private UICommands uiCommands;

	/**
	 * The REST repository that this browser is bound to.
	 */
	@Input
	private RepositoryFX<ResourceEntity> repository;

	/**
	 * Browser descriptor.
	 */
	@Input
	private EBrowserDescriptor browserDescriptor;

	/**
	 * Optional search to be executed when browser is created.
	 */
	@Input
	private RepositorySearch initialSearch;

	/**
	 * Form controller type class
	 */
	@Input
	private Class<? extends FXMLController> formControllerClass;

	/**
	 * Perspective controller type class
	 */
	@Input
	private Class<? extends FXMLController> perspectiveControllerClass;

	/**
	 * Used to inject the container displaying the Form fxml view.
	 */
	private Parent formContainer;

	/**
	 * Action that will be run when a resource is committed.
	 */
	private EventHandler<Event> onCommit;

	////////////////////////////////////////////////////////////////////
	// Exported properties
	////////////////////////////////////////////////////////////////////
	/**
	 * Currently selected repository resource.
	 */
	@Output
	private ObjectProperty<ResourceEntity> selectedResource = new SimpleObjectProperty();

	/**
	 * Resource that was just edited or created.
	 */
	@Output
	private ObjectProperty<AbstractEntity> committedResource = new SimpleObjectProperty();

	@Output
	private StringProperty discriminator = new SimpleStringProperty();

	/**
	 * Edited resource id
	 */
	@Output
	StringProperty entityId = new SimpleStringProperty();

	/**
	 * Respond to UI interaction with the data table.
	 */
	@Output
	private EventHandler<Event> onTableAction = e -> {
		// without a commit handler, table actions open the selected resource for editing
		if(onCommit == null) onEdit(null);
	};

	/**
	 * Will be fired when new form is created.
	 */
	@Output
	private Runnable onFormCreated = () -> {
		// showForm pushes formContainer, which is only set once the form view has been prepared in
		// initBrowserComponents.
		showForm();
	};

	////////////////////////////////////////////////////////////////////
	// UI event handler section
	////////////////////////////////////////////////////////////////////
	@FXML
	protected void onNew(ActionEvent event) {
		// Requests a template for the first form only; a descriptor with no forms makes get(0)
		// throw.
		repository.readTemplate(new Params().param("d", browserDescriptor.getForms().get(0).getFormId()));
	}

	/**
	 * Open the currently selected resource for editing.
	 */
	@FXML
	protected void onEdit(ActionEvent event) {
		if(selectedResource.get() != null)
			repository.readOne(selectedResource.get().getLink("self"));
	}

	/**
	 * Delete the currently selected resource
	 */
	@FXML
	public void onDelete(ActionEvent event) {

		if(selectedResource.get() == null) {
			return;
		}

		// Checks the selection again on confirmation, because it may have been cleared while the
		// dialog was open.
		uiCommands.showAlert().confirm().withMessage("%alert.delete.msg").withTitle("%alert.delete.title").onConfirmed(e -> {
			if(selectedResource.get() != null)
				repository.delete(selectedResource.get());
		}).execute();
	}

	@FXML
	public void onRefresh(ActionEvent event) {
		// Repeats the repository's last search unchanged.
		repository.search(repository.getLastSearch());
	}

	@FXML
	public void onTablePerspective(ActionEvent event) {

	}

	@FXML
	public void onGridPerspective(ActionEvent event) {
	}

	////////////////////////////////////////////////////////////////////
	// Lifecycle methods
	////////////////////////////////////////////////////////////////////
	public void initialize(URL location, ResourceBundle resources) {
		// Edit is disabled while the selected resource has no "self" link, which onEdit needs.
		selectedResource.addListener((o, ov, nv) -> {
			if(nv != null) {
				findNodeById("btn-edit").ifPresent(b -> b.setDisable(!nv.hasLink("self")));
			}
		});

		committedResourceProperty().addListener((o, ov, nv) -> {
			if(nv != null && onCommit != null) {
				// The event carries the committed entity as its source and has no target.
				onCommit.handle(new Event(getCommittedResource(), null, EventType.ROOT));
				// Resetting to null lets a later commit of the same entity register as a change
				// again. The null change itself is skipped by the nv check.
				committedResource.set(null);
			}
		});

		repository.addEventFilter(RepositoryFXEvent.SAVE_OK, e -> {
			hideForm();
			// The notification text comes from the view's resource bundle and shows for a duration
			// of 1.
			uiCommands.showNotification().success().withText(resources.getString("msg.save-success")).withDuration(1).withPosition(Pos.CENTER).execute();
		});

		// No "new" link in the results means creating is not offered, so the New button is
		// disabled until a result offers it again.
		repository.addEventFilter(RepositoryFXEvent.READ_MANY_OK, e -> {
			findNodeById("btn-new", Button.class).ifPresent(b -> b.setDisable(!repository.containsLink("new")));
		});

		repository.addEventFilter(RepositoryFXEvent.DELETE_OK, e -> {
			uiCommands.showNotification().success().withText(resources.getString("msg.delete-success")).withDuration(1).withPosition(Pos.CENTER).execute();
		});
		
	}

	@PostConstruct
	public void initMenuItems() {
		// Adds one sort menu item per field across all forms, with the field's label and glyph.
		// The items get no action here, and nothing is added without a descriptor.
		if(browserDescriptor != null)
			browserDescriptor.getForms().stream().forEach(f -> f.getFields().stream().forEach(fld -> {
				MenuItem mitm = new MenuItem(fld.getLabel(), GlyphFactory.createGlyph(fld.getGlyph()));
				findNodeById("mbtn-sort", MenuButton.class).ifPresent(b -> b.getItems().add(mitm));
			}));
	}

	@PostConstruct
	private void initBrowserComponents() {

		// Blocks the browser while any repository request is running.
		getRootNode(LockablePane.class).lockedProperty().bind(repository.runningProperty());

		if(perspectiveControllerClass == null) {
			perspectiveControllerClass = EBrowserTablePerspectiveController.class;
		}

		if(formControllerClass == null) {
			formControllerClass = FormViewContainerController.class;
		}

		// Views load in chain order: navigation into navigationBox, the perspective into the
		// centre with the first search run, and then the form view, which is only stored until
		// showForm needs it.
		loadView(RepoNavigationViewController.class).prepare(view -> navigationBox.setCenter(view)).loadView(perspectiveControllerClass).output(this).prepare(view -> {
			perspectiveContainer.setCenter(view);
			if(initialSearch == null) {
				// The default search uses the segment after the first "/" of the browser id. For
				// example, "entity/person" searches by "person", while an id without "/" makes [1]
				// throw.
				initialSearch = RepoSearchBuilder.byDiscriminator(browserDescriptor.getBrowserId().split("/")[1]);
			}
			repository.search(initialSearch);
		}).loadView(formControllerClass).ofType(Parent.class).output(this).prepare(view -> {
			formContainer = view;
		}).load();
	}

	private void showForm() {
		getRootNode(LockablePane.class).addNodeOnTop(formContainer, false);
	}

	public void hideForm() {
		if(formContainer != null) {
			// popNode removes the topmost node rather than formContainer by name, so this depends
			// on the form being the last node pushed by showForm.
			getRootNode(LockablePane.class).popNode();
		}
	}

	////////////////////////////////////////////////////////////////////
	// Accessors
	////////////////////////////////////////////////////////////////////

	public final ObjectProperty<AbstractEntity> committedResourceProperty() {
		return committedResource;
	}

	@Override
	public AbstractEntity getCommittedResource() {
		return committedResourceProperty().get();
	}

	@Override
	public void setOnCommit(EventHandler<Event> onCommit) {
		this.onCommit = onCommit;
	}

	protected void setFormControllerClass(Class<? extends FXMLController> formControllerClass) {
		this.formControllerClass = formControllerClass;
	}

	protected void setPerspectiveControllerClass(Class<? extends FXMLController> perspectiveControllerClass) {
		this.perspectiveControllerClass = perspectiveControllerClass;
	}

	public final ObjectProperty<ResourceEntity> selectedResourceProperty() {
		return this.selectedResource;
	}

	public final ResourceEntity getSelectedResource() {
		return this.selectedResourceProperty().get();
	}

	public final void setSelectedResource(ResourceEntity selectedResource) {
		this.selectedResourceProperty().set(selectedResource);
	}

	@Override
	public void onOpened() {
	}

}
