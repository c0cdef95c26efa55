/*
 * Wraps a view, which must be a Parent, in a JideFX DecorationPane centred in this glass-pane
 * styled border pane, and returns itself.
 */
package rs.rensania.pezar.custom;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;

import jidefx.scene.control.decoration.DecorationPane;

import rs.rensania.fxml.Wrapper;

public class FormWrapper extends BorderPane implements Wrapper<FormWrapper> {

	@Override
	public FormWrapper wrap(Node node) {
		getStyleClass().add("glass-pane");
		DecorationPane dp = new DecorationPane((Parent) node);
		setCenter(dp);
		return this;
	}

}
