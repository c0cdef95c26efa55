/*
 * Stand-in for the maker's rs.rensania.task library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * Runs its body off the FX thread and hands the result to whenDone on the FX thread. A failure goes
 * to the ExceptionHandler, on the FX thread.
 */
public class Task<T> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "task");
		thread.setDaemon(true);
		return thread;
	});

	private final Callable<T> callable;
	private final ExceptionHandler exceptionHandler;
	private Consumer<T> whenDone;

	Task(Callable<T> callable, ExceptionHandler exceptionHandler) {
		this.callable = callable;
		this.exceptionHandler = exceptionHandler;
	}

	public Task<T> whenDone(Consumer<T> whenDone) {
		this.whenDone = whenDone;
		return this;
	}

	public void execute() {
		EXECUTOR.execute(() -> {
			T result;
			try {
				result = callable.call();
			} catch (Throwable e) {
				Platform.runLater(() -> exceptionHandler.handle(e));
				return;
			}
			Platform.runLater(() -> {
				if (whenDone != null)
					whenDone.accept(result);
			});
		});
	}
}
