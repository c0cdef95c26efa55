/*
 * Tab whose header graphic is a vertical, centred AccelerablePane showing glyph, text and
 * shortcut; the tab keeps a whitespace-free copy of the shortcut for getAcceleratorString.
 */
package rs.rensania.pezar.custom.accelerable;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Tab;

import rs.rensania.pezar.custom.AccelerablePane;

public class PFXTab extends Tab implements Accelerable {

	/**
	 * Created at field initialisation, so the pane already exists when the constructor styles it
	 * and installs it as the tab graphic.
	 */
	private AccelerablePane accelerablePane = new AccelerablePane(Orientation.VERTICAL, Pos.CENTER);
	private String accelerator;

	public PFXTab() {
		accelerablePane.getStyleClass().add("tab-graphic");
		setGraphic(accelerablePane);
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

	public void setTabText(String text) {
		accelerablePane.setText(text);
	}
}
