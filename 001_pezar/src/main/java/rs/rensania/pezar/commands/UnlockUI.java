/*
 * Command with no validation; execute posts it unchanged on the event bus.
 */
package rs.rensania.pezar.commands;

public class UnlockUI extends UICommand {

	public final static String NAME = "unlock-ui"; //$NON-NLS-1$

	UnlockUI() {

	}

	@Override
	void validate() {

	}

	@Override
	public String getName() {
		return NAME;
	}
}
