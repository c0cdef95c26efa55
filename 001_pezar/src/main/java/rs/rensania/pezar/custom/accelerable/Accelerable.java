/*
 * Lets controls report their shortcut text through one shared accessor.
 */
package rs.rensania.pezar.custom.accelerable;

public interface Accelerable {
	String getAcceleratorString();
}
