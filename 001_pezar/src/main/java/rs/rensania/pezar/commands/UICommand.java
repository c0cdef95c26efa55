/*
 * Base of the UI commands. execute validates the command, logs it and, by default, posts it on the
 * Guava event bus, where subscribers act on it. UICommandFactory injects the bus and the factory,
 * and execute(true) needs the bus to be set.
 */
package rs.rensania.pezar.commands;

import com.google.common.eventbus.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UICommand {
	private final static Logger logger = LoggerFactory.getLogger(UICommand.class);

	private EventBus eventBus;
	private UICommandFactory commandFactory;

	protected UICommand() {
	}

	abstract void validate();

	abstract String getName();

	void initialize() {
	};

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public void setCommandFactory(UICommandFactory factory) {
		this.commandFactory = factory;
	}

	public UICommandFactory getCommandFactory() {
		return commandFactory;
	}

	public void execute(boolean postEvent) {
		try {
			validate();
		} catch (Exception e) {
			logger.error(String.format("Command validation error. %s [ %s ].", getClass().getSimpleName(), e.getMessage()), e);
			// Any validation failure is logged with the class name and rethrown, so nothing is
			// posted.
			throw e;
		}
		logger.debug(String.format("Executing UI command: %s", this));
		if (postEvent)
			eventBus.post(this);
	}

	public void execute() {
		execute(true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" ").append(getClass().getSimpleName()).append(" ");
		return sb.toString();
	}

}
