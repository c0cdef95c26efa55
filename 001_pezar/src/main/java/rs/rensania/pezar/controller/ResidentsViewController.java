/*
 * Fills a table with the residents read from the account/residents resource, once when the
 * controller is built and again on each refresh. The name, id and default columns bind to the
 * resident's own properties, while the years column shows a joined text made when the cell asks
 * for its value.
 */
package rs.rensania.pezar.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.beans.Resident;

/**
 * Lists the residents of the signed-in account.
 */
@FXMLView("/fxml/ResidentsView.fxml")
public class ResidentsViewController extends FXMLController {
	@FXML
	private TableView<Resident> tableView;
	@FXML
	private TableColumn<Resident, String> colName;
	@FXML
	private TableColumn<Resident, String> colResidentId;
	@FXML
	private TableColumn<Resident, String> colYears;
	@FXML
	private TableColumn<Resident, Boolean> colDefault;

	@Autowired
	private RestTaskFactory restTaskFactory;

	/**
	 * Reloads the residents from the server; the event itself is not used.
	 */
	@FXML
	public void onRefresh(ActionEvent event) {
		loadResidents();
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		colName.setCellValueFactory(data -> data.getValue().nameProperty());
		colResidentId.setCellValueFactory(data -> data.getValue().residentIdProperty());
		// A new property is built on each call, so the cell shows the list as it was when asked;
		// ["x", "y"] shows as "x, y" and an empty list as an empty cell.
		colYears.setCellValueFactory(data -> new SimpleStringProperty(String.join(", ", data.getValue().getYears())));
		colDefault.setCellValueFactory(data -> data.getValue().defaultResidentProperty());
		// Shows the default flag as a check box over the property given by the value factory
		// above.
		colDefault.setCellFactory(CheckBoxTableCell.forTableColumn(colDefault));
	}

	/**
	 * Called by the container after injection, so restTaskFactory is set before the first load.
	 */
	@PostConstruct
	private void loadResidents() {
		// setAll replaces every row, so repeated refreshes do not add duplicate residents.
		restTaskFactory.createTask(client -> client.getResources(client.pathBuilder().base().slash("account/residents").get(), Resident.class).getContent())
			.whenDone(residents -> tableView.getItems().setAll(residents))
			.execute();
	}
}
