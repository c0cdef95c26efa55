/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.task;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.concurrent.Task;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.task.UIAccessor;

/**
 * A REST call run in the background. The UI is locked while it runs (unless lockUI(false)), then
 * unlocked on the FX thread, where whenDone gets the result or ifFailed the failure. Without
 * ifFailed, failures go to the ExceptionHandler.
 */
public class RestTask<T> {

	private final Function<RestClient, T> body;
	private final RestClient client;
	private UIAccessor uiAccessor;
	private boolean lockUI = true;
	private Consumer<T> whenDone;
	private Consumer<Throwable> ifFailed;
	private final List<RestTask<?>> joined = new ArrayList<>();

	private T result;
	private Throwable failure;

	RestTask(Function<RestClient, T> body, RestClient client, UIAccessor uiAccessor) {
		this.body = body;
		this.client = client;
		this.uiAccessor = uiAccessor;
	}

	public RestTask<T> whenDone(Consumer<T> whenDone) {
		this.whenDone = whenDone;
		return this;
	}

	public RestTask<T> ifFailed(Consumer<Throwable> ifFailed) {
		this.ifFailed = ifFailed;
		return this;
	}

	public RestTask<T> lockUI(boolean lockUI) {
		this.lockUI = lockUI;
		return this;
	}

	/**
	 * Locks this instead of the whole UI.
	 */
	public RestTask<T> uiAccessor(UIAccessor uiAccessor) {
		this.uiAccessor = uiAccessor;
		return this;
	}

	/**
	 * Runs the other task along with this one, under this one's lock; each keeps its own whenDone
	 * and ifFailed.
	 */
	public RestTask<T> join(RestTask<?> task) {
		joined.add(task);
		return this;
	}

	public void execute() {
		List<RestTask<?>> tasks = new ArrayList<>();
		tasks.add(this);
		tasks.addAll(joined);
		UIAccessor accessor = lockUI ? uiAccessor : null;
		if (accessor != null)
			accessor.lockUI();
		Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() {
				tasks.forEach(RestTask::run);
				return null;
			}
		};
		task.setOnSucceeded(e -> {
			if (accessor != null)
				accessor.unlockUI();
			tasks.forEach(RestTask::finish);
		});
		task.setOnFailed(e -> {
			if (accessor != null)
				accessor.unlockUI();
			client.handleException(task.getException());
		});
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private void run() {
		try {
			result = body.apply(client);
		} catch (RuntimeException e) {
			failure = e;
		}
	}

	private void finish() {
		if (failure == null) {
			if (whenDone != null)
				whenDone.accept(result);
		} else if (ifFailed != null) {
			ifFailed.accept(failure);
		} else {
			client.handleException(failure);
		}
	}
}
