/*
 * Injects an Output, which ReferenceBrowserField passes to each browser it opens.
 */
package rs.rensania.pezar.custom;

import rs.rensania.fxml.Output;

public interface ReferenceFieldBrowserSupport {

	public void setOutput(Output output);
}
