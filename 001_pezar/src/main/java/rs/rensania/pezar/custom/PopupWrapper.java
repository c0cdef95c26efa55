/*
 * Turns this BorderPane into a glass-pane backdrop with the node centred inside a DecorationPane
 * and a 20-pixel margin. wrap returns this same instance rather than a new one.
 */
package rs.rensania.pezar.custom;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.BorderPane;

import jidefx.scene.control.decoration.DecorationPane;

import rs.rensania.fxml.Wrapper;

public class PopupWrapper extends BorderPane implements Wrapper<PopupWrapper> {

	@Override
	public PopupWrapper wrap(Node node) {
		getStyleClass().add("glass-pane");
		node.getStyleClass().add("overlay-pane");

		// The node must be a Parent, or the cast throws.
		DecorationPane dp = new DecorationPane((Parent)node);
		setMargin(dp, new Insets(20));
		setCenter(dp);

		return this;
	}

}
