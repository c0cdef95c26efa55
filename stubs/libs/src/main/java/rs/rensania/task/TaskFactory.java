/*
 * Stand-in for the maker's rs.rensania.task library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.task;

import java.util.concurrent.Callable;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Bean (registered by rs.rensania.fxml.FXMLConfig) creating background tasks that do not lock the
 * UI.
 */
public class TaskFactory {

	@Autowired
	private ExceptionHandler exceptionHandler;

	public <T> Task<T> createTask(Callable<T> callable) {
		return new Task<>(callable, exceptionHandler);
	}
}
