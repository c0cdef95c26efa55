/*
 * A button that only stores an accelerator string; nothing here binds it to a key.
 */
package rs.rensania.pezar.custom;

import javafx.scene.control.Button;

public class AcceleratedButton extends Button {

	private String accelerator = null;

	public String getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(String accelerator) {
		this.accelerator = accelerator;
	}

}
