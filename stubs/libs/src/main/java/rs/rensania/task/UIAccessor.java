/*
 * Stand-in for the maker's rs.rensania.task library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.task;

/**
 * Locks and unlocks a part of the UI while a task runs. Called on the FX thread, one unlock per lock.
 */
public interface UIAccessor {

	void lockUI();

	void unlockUI();
}
