/*
 * Builds a label-like grid of an optional glyph, a caption and a shortcut hint. A caption set
 * while no shortcut is present sits alone in the outer grid. Once a shortcut is set, the caption
 * moves into the inner pane beside or under the hint, so setText and setAccelerator may be called
 * in either order. Every setter ignores null or empty arguments.
 */
package rs.rensania.pezar.custom;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import rs.rensania.pezar.factory.GlyphFactory;

public class AccelerablePane extends GridPane {

	private GridPane labelPane;

	private Node glyph;

	private Text text;

	private Text txtShortcut;

	private Text secondText;

	public AccelerablePane(Orientation orientation, Pos alignment) {
		setHgap(2);
		setVgap(1);
		setAlignment(alignment);
		labelPane = new GridPane();
		labelPane.setAlignment(alignment);
		labelPane.setVgap(0);
		GridPane.setConstraints(labelPane, 1, 0);
		getChildren().add(labelPane);
		getStyleClass().add("accelerable");
		text = new Text();
		text.getStyleClass().add("text");
		GridPane.setConstraints(text, 0, 0);
		GridPane.setHalignment(text, HPos.CENTER);
		labelPane.getChildren().add(text);
		secondText = new Text();
		secondText.getStyleClass().add("text");
		GridPane.setConstraints(secondText, 1, 0);
		GridPane.setHalignment(secondText, HPos.CENTER);
		getChildren().add(secondText);
		txtShortcut = new Text();
		txtShortcut.getStyleClass().add("shortcut");
		GridPane.setHalignment(txtShortcut, HPos.CENTER);
		// Vertical puts the shortcut below the caption in the inner pane; otherwise it sits to the
		// caption's right.
		if (orientation == Orientation.VERTICAL) {
			GridPane.setConstraints(txtShortcut, 0, 1);
		} else {
			GridPane.setConstraints(txtShortcut, 1, 0);
		}
		labelPane.getChildren().add(txtShortcut);
	}

	public void setAccelerator(String accelerator) {
		if (accelerator == null || "".equals(accelerator)) return;
		txtShortcut.setText(accelerator);
		// Moves a caption set earlier into the inner text so it shows with the shortcut:
		// setText("Save") then setAccelerator("Ctrl+S") ends with text "Save" and secondText
		// empty.
		if (secondText.getText() != null && !"".equals(secondText.getText())) {
			this.text.setText(secondText.getText());
			secondText.setText("");
		}
	}

	public void setGlyph(String glyph) {
		if (glyph == null || "".equals(glyph)) return;
		// A name the factory knows no glyph for is skipped.
		Node n = GlyphFactory.createGlyph(glyph);
		if (n != null) {
			n.getStyleClass().add("glyph");
			if (this.glyph != null) {
				// remove old glyph
				getChildren().remove(this.glyph);
			}
			GridPane.setMargin(n, new Insets(0, 5, 0, 5));
			GridPane.setConstraints(n, 0, 0);
			getChildren().add(n);
			this.glyph = n;
		}
	}

	public void setText(String text) {
		if (text == null || "".equals(text)) return;
		// Before any shortcut exists the caption goes to secondText; afterwards it goes straight
		// into the inner text.
		if (txtShortcut.getText() == null || "".equals(txtShortcut.getText())) {
			secondText.setText(text);
		} else {
			this.text.setText(text);
		}

	}

}
