/*
 * Stand-in for the maker's rs.rensania.task library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.task;

/**
 * Receives the failures of tasks that have no ifFailed consumer of their own.
 */
public interface ExceptionHandler {

	void handle(Throwable throwable);
}
