/*
 * Hosts a browse-and-edit screen: after injection it loads a navigation view, a table view and a
 * form view, passing this controller as each one's output, then runs the initial search. The New,
 * Edit, Delete and Refresh handlers drive the shared repository, and the form is shown on top of
 * the lockable root pane while the table area is disabled. The root pane stays locked while the
 * repository is running, and a successful save hides the form and shows a notification.
 */
package rs.rensania.pezar.controller.browser.user;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.repository.RepositorySearch;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.fxml.annotation.Output;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.controller.RepoNavigationViewController;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.rest.RepoSearchBuilder;

@FXMLView(value="/fxml/user/UsersRolesView.fxml", wrappers=LockablePaneWrapper.class)
public class UsersRolesViewController extends FXMLController{

	@FXML BorderPane perspectiveContainer;

	@FXML BorderPane navigationBox;

	@Autowired UICommands uiCommands;

	@Input Class<? extends FXMLController> tableControllerClass;

	@Input Class<? extends FXMLController> formControllerClass;

	@Input RepositoryFX<ResourceEntity> repository;

	@Input RepositorySearch initialSearch;

	/**
	 * The table controller binds this to its selected row, so Edit and Delete act on that row.
	 */
	@Output ObjectProperty<ResourceEntity> selectedResource = new SimpleObjectProperty<>();

	/**
	 * Holds the loaded form view; it stays null until the loader reaches the form, which hideForm
	 * checks.
	 */
	Node formView;

	Node focused;

	private Map<String, Object> params = new HashMap<>();

	@FXML void onNew(ActionEvent event){
		// The form fills itself from the template read, through the handler it installs on the
		// repository.
		repository.readTemplate(null);
		showForm();
	}

	@FXML void onEdit(ActionEvent event){
		// Without a selected row, Edit does nothing.
		if(selectedResource.get()!=null){
			showForm();
			repository.readOne(selectedResource.get().getId());
		}
	}

	@FXML void onDelete(ActionEvent event){
		uiCommands.showAlert().confirm().withMessage("%alert.delete.msg").withTitle("%alert.delete.title")
		.onConfirmed(e->{
			// The selection is checked again when the user confirms, since it may have changed
			// while the dialog was open.
			if(selectedResource.get()!=null)
				repository.delete(selectedResource.get());
		}).execute();
	}

	@FXML void onRefresh(ActionEvent event){
		// Re-runs the last search to reload the current list.
		repository.search(repository.getLastSearch());
	}

	@FXML void onPrevious(ActionEvent event){

	}

	@FXML void onNext(ActionEvent event){

	}

	@Override
	public void initialize(URL location, ResourceBundle resources){
		// Without a given search, all resources are listed.
		if(initialSearch==null)
			initialSearch = RepoSearchBuilder.findAll();

	}

	@PostConstruct @SuppressWarnings("unused") private void setComponents(){
		// The root pane stays locked for as long as the repository is running.
		this.<LockablePane>getRootNode(LockablePane.class).lockedProperty().bind(repository.runningProperty());
		FXMLViewLoader<Node> loader = loadView(RepoNavigationViewController.class);
		loader
		.prepare(view->this.navigationBox.setCenter(view))
		.loadView(tableControllerClass)
		.output(this)
		.prepare(view->this.perspectiveContainer.setCenter(view))
		.loadView(formControllerClass)
		.output(this)
		.prepare(view->this.formView = view)
		.whenDone(()->{
			// The first search runs only after all three views are loaded, so the table is already
			// bound to the results.
			repository.search(initialSearch);
		}).load();
	}

	@PostConstruct @SuppressWarnings("unused") private void setRepository(){
		repository.addEventFilter(RepositoryFXEvent.SAVE_OK, e->{
			// Closing the form only on a successful save leaves it open, with its input, when a
			// save fails.
			hideForm();
			uiCommands.showNotification().success()
			.withText("%msg.save-success").withDuration(1)
			.withPosition(Pos.CENTER)
			.execute();
		});
		repository.addEventFilter(RepositoryFXEvent.READ_MANY_OK, e->{
			// Without a "new" link from the server, creating users is disabled until a result
			// offers it again.
			findNodeById("btn-new", Button.class).ifPresent(b->b.setDisable(!repository.containsLink("new")));
		});
	}

	/**
	 * Disabling the table area keeps the selection fixed while the form is open on top.
	 */
	private void showForm(){
		perspectiveContainer.setDisable(true);
		this.<LockablePane>getRootNode(LockablePane.class).addNodeOnTop(formView);
	}

	/**
	 * Public so the form's Cancel can close it; the top node is popped only once a form view has
	 * been loaded.
	 */
	public void hideForm(){
		perspectiveContainer.setDisable(false);
		if(formView!=null)
		this.<LockablePane>getRootNode(LockablePane.class).popNode();
	}

	/**
	 * Returns the live map itself, so callers' changes are shared.
	 */
	public Map<String, Object> getParams(){
		return params;
	}

}
