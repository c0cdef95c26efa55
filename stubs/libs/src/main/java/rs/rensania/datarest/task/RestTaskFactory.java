/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.task;

import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.task.UIAccessor;

/**
 * Creates tasks that run REST calls off the FX thread.
 */
public class RestTaskFactory {

	@Autowired
	private RestClient client;
	@Autowired(required = false)
	@Qualifier("uiAccessor")
	private UIAccessor uiAccessor;

	public <T> RestTask<T> createTask(Function<RestClient, T> body) {
		return new RestTask<>(body, client, uiAccessor);
	}
}
