/*
 * Button whose whole visible face is an AccelerablePane graphic, stacked vertically and centred,
 * which holds the glyph, text and shortcut that the setters forward to it. The shortcut is kept
 * twice: as given on the pane, and with whitespace stripped for getAcceleratorString.
 */
package rs.rensania.pezar.custom.accelerable;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;

import rs.rensania.pezar.custom.AccelerablePane;
import rs.rensania.pezar.factory.field.util.ControlUtil;

public class PFXButton extends Button implements Accelerable {

	private AccelerablePane accelerablePane;
	private String accelerator;

	public PFXButton() {
		getStyleClass().add("btn");
		accelerablePane = new AccelerablePane(Orientation.VERTICAL, Pos.CENTER);
		accelerablePane.getStyleClass().add("btn-graphic");
		setGraphic(accelerablePane);
		// Registers the button with ControlUtil.fireButtonOnEnter, passing itself as both
		// arguments.
		ControlUtil.fireButtonOnEnter(this, this);
	}

	public void setAcceleratorString(String shortcut) {
		accelerablePane.setAccelerator(shortcut);
		accelerator = shortcut.replaceAll("\\s+", "");
	}

	@Override
	public String getAcceleratorString() {
		return accelerator;
	}

	public void setGlyph(String code) {
		accelerablePane.setGlyph(code);
	}

	public void setButtonText(String text) {
		accelerablePane.setText(text);
	}
}
