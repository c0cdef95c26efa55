/*
 * Builds dialog content from a ShowDialog description and holds the value the dialog produces. The
 * constructor borrows the DialogPane of an untyped Alert, sets header, graphic and size, and
 * places the content above a ButtonBar of the given buttons. Setting the value passes the dialog
 * itself to the optional onValueSet callback, and close hands the pane to the RemoveView command.
 */
package rs.rensania.pezar.custom.dialog;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.DialogPane;
import javafx.scene.layout.BorderPane;

import rs.rensania.pezar.commands.RemoveView;
import rs.rensania.pezar.commands.ShowDialog;

public class PFXDialog<T> {

	// region Private Members

	private DialogPane dialogPane;
	private ObjectProperty<T> value = new SimpleObjectProperty<>();
	private RemoveView removeViewCommand;
	private ButtonBar buttonBar;

	// endregion

	// region Constructor
	public PFXDialog(ShowDialog<T> showDialog, RemoveView removeView) {

		removeViewCommand = removeView;

		Alert alert = new Alert(Alert.AlertType.NONE);

		dialogPane = alert.getDialogPane();

		dialogPane.setHeaderText(showDialog.getTitle());
		dialogPane.setGraphic(showDialog.getGraphic());

		// A size of zero means not set, so the pane keeps its default; a given width is also made
		// the maximum, so the pane cannot grow wider than it.
		if (showDialog.getHeight() != 0)
			dialogPane.setPrefHeight(showDialog.getHeight());
		if (showDialog.getWidth() != 0) {
			dialogPane.setPrefWidth(showDialog.getWidth());
			dialogPane.setMaxWidth(showDialog.getWidth());
		}

		buttonBar = new ButtonBar();
		buttonBar.getButtons().addAll(showDialog.getButtons());

		BorderPane bp = new BorderPane(showDialog.getContent(), null, null, buttonBar, null);

		dialogPane.setContent(bp);

		// The listener fires only when the new value differs from the old one by equals, and the
		// callback is fetched from showDialog again on each change.
		if (showDialog.getOnValueSet() != null)
			value.addListener((o, ov, nv) -> showDialog.getOnValueSet().accept(this));
	}

	// endregion

	// region Public Methods
	public final ObjectProperty<T> valueProperty() {
		return value;
	}

	public final T getValue() {
		return valueProperty().get();
	}

	public final void setValue(T value) {
		valueProperty().set(value);
	}

	public DialogPane getDialogPane() {
		return dialogPane;
	}

	public ObservableList<Node> getButtons() {
		return buttonBar.getButtons();
	}

	public void close() {
		removeViewCommand.withView(dialogPane).execute();
	}

	// endregion

}
