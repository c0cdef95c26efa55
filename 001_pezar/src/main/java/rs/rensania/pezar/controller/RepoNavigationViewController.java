/*
 * Shows result counts and page controls for a repository listing, and lets the user change the
 * page size. For a paged repository, the labels and buttons are bound to the response's page
 * state, and the buttons follow its previous and next links. Otherwise the pagination box is
 * hidden and the count is the size of the result list. Changing the page size stores it as the
 * static "size" parameter and repeats the last search.
 */
package rs.rensania.pezar.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import javax.annotation.PostConstruct;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;

@FXMLView("/fxml/RepoNavigationView.fxml")
public class RepoNavigationViewController extends FXMLController {

	@FXML private Label lblTotalResults;
	@FXML private HBox paginationBox;
	@FXML private Label lblTotalPages;
	@FXML private Button btnPrevious;
	@FXML private Button btnNext;
	@FXML private ComboBox<String> cbResultsPerPage;
	
	@Input private RepositoryFX<ResourceEntity> repository;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The repository input must be set before this runs, since both branches read its response
		// collection.
		if(!repository.isPaged()) {
			paginationBox.setVisible(false);
			lblTotalResults.textProperty().bind(repository.getResponseCollection().resultListProperty().sizeProperty().asString());
		} else {
			btnPrevious.disableProperty().bind(repository.getResponseCollection().hasPreviousPageProperty().not());
			btnNext.disableProperty().bind(repository.getResponseCollection().hasNextPageProperty().not());
			lblTotalPages.textProperty().bind(repository.getResponseCollection().totalPagesProperty().asString());
			lblTotalResults.textProperty().bind(repository.getResponseCollection().totalElementsProperty().asString());
		}
		
		// create combobox options
		cbResultsPerPage.getItems().addAll("50", "100");
		cbResultsPerPage.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
			repository.staticParam("size", newValue);
			repository.search(repository.getLastSearch());
		});
	}
	
	@PostConstruct
	private void postconstruct() {
		// Choosing the first option, "50", is a selection change. So the listener registered in
		// initialize, once attached, sets size to 50 and reruns the last search.
		cbResultsPerPage.getSelectionModel().select(0);
	}
	
	@FXML
	public void onPrevious(ActionEvent event) {
		repository.followLink(repository.getResponseCollection().getLinkToPrevPage());
	}
	
	@FXML
	public void onNext(ActionEvent event) {
		repository.followLink(repository.getResponseCollection().getLinkToNextPage());
		
	}
}
