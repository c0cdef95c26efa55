/*
 * Label variant of the same pattern: an AccelerablePane laid out horizontally at baseline-left
 * carries the glyph, text and shortcut, and the label keeps a whitespace-free copy of the
 * shortcut.
 */
package rs.rensania.pezar.custom.accelerable;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

import rs.rensania.pezar.custom.AccelerablePane;

public class PFXLabel extends Label implements Accelerable {

	private AccelerablePane accelerablePane;
	private String accelerator;

	public PFXLabel() {
		getStyleClass().add("lbl");
		accelerablePane = new AccelerablePane(Orientation.HORIZONTAL, Pos.BASELINE_LEFT);
		accelerablePane.getStyleClass().add("lbl-graphic");
		setGraphic(accelerablePane);
	}

	public void setAcceleratorString(String shortcut) {
		accelerablePane.setAccelerator(shortcut);
		// Removes all whitespace, so "Ctrl + L" becomes "Ctrl+L"; the shortcut must be non-null
		// for this call.
		accelerator = shortcut.replaceAll("\\s+", "");
	}

	@Override
	public String getAcceleratorString() {
		return accelerator;
	}

	public void setGlyph(String code) {
		accelerablePane.setGlyph(code);
	}

	public void setLabelText(String text) {
		accelerablePane.setText(text);
	}
}
