/*
 * Menu item that draws its glyph, text and shortcut through a horizontal, centred AccelerablePane
 * graphic, while getAcceleratorString reports the shortcut with whitespace removed.
 */
package rs.rensania.pezar.custom.accelerable;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.MenuItem;

import rs.rensania.pezar.custom.AccelerablePane;

public class PFXMenuItem extends MenuItem implements Accelerable {

	private AccelerablePane accelerablePane;
	private String accelerator;

	public PFXMenuItem() {
		getStyleClass().add("mitm");
		accelerablePane = new AccelerablePane(Orientation.HORIZONTAL, Pos.CENTER);
		accelerablePane.getStyleClass().add("mitm-graphic");
		setGraphic(accelerablePane);

	}

	@Override
	public String getAcceleratorString() {
		// Null until setAcceleratorString has been called.
		return accelerator;
	}

	public void setAcceleratorString(String accelerator) {
		accelerablePane.setAccelerator(accelerator);
		// The pane receives the text as written; only this stored copy is compacted, so "Alt + F4"
		// is kept as "Alt+F4".
		this.accelerator = accelerator.replaceAll("\\s+", "");
	}

	public void setGlyph(String code) {
		accelerablePane.setGlyph(code);
	}

	public void setButtonText(String text) {
		accelerablePane.setText(text);
	}

}
