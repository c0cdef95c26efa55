/*
 * Lists the tax lines of the selected document in a table with each line's tax code, base and
 * value. Cell values are bound to properties of each DocumentTax and its related Tax, and rows are
 * filled from the document's taxes relation when that returns a non-empty result.
 */
package rs.rensania.pezar.controller.browser.document;

import java.math.BigDecimal;

import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import javax.annotation.PostConstruct;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentTax;
import rs.rensania.pezar.beans.Tax;
import rs.rensania.pezar.custom.FormWrapper;
import rs.rensania.pezar.custom.LockablePaneWrapper;

@FXMLView(
		value = "/fxml/browser/document/DTaxView.fxml",
		wrappers = { FormWrapper.class, LockablePaneWrapper.class }
)
public class DTaxViewController extends FXMLController {
	@PostConstruct
	private void getTaxData() {
		// The code comes from the related tax entity, while base and value come from the tax line
		// itself.
		colCode.setCellValueFactory(value -> value.getValue().getRelatedEntity("tax", Tax.class).codeProperty());
		colBasis.setCellValueFactory(value -> value.getValue().baseProperty());
		colValue.setCellValueFactory(value -> value.getValue().valueProperty());
		
		// The selected document is read only once, so it must be set before this runs. A null or
		// empty taxes result leaves the table empty.
		selectedDocument.get().relatedEntities("taxes", DocumentTax.class)
				.get(taxes -> {
					if (taxes != null && taxes.size() > 0) {
						table.getItems().addAll(taxes);
					}
				});
	}
	
	@FXML
	private TableView<DocumentTax> table;
	
	@FXML
	private TableColumn<DocumentTax, String> colCode;
	@FXML
	private TableColumn<DocumentTax, BigDecimal> colBasis;
	@FXML
	private TableColumn<DocumentTax, BigDecimal> colValue;
	
	@Input
	private ObjectProperty<Document> selectedDocument;
}
