/*
 * Creates commands by reflection and wires each one before returning it.
 */
package rs.rensania.pezar.commands;

import com.google.common.eventbus.EventBus;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class UICommandFactory {
	private EventBus eventBus;
	private AutowireCapableBeanFactory beanFactory;

	public UICommandFactory(EventBus eventBus, AutowireCapableBeanFactory beanFactory) {
		this.eventBus = eventBus;
		this.beanFactory = beanFactory;
	}

	public <T extends UICommand> T createCommand(Class<T> commandClass) {
		try {
			// Needs an accessible no-arg constructor. Autowiring fills @Autowired fields first,
			// then the bus and factory are set, and initialize runs last so it sees all of them.
			// If reflection fails, the trace is printed and null is returned.
			T command = commandClass.newInstance();
			beanFactory.autowireBean(command);
			command.setEventBus(eventBus);
			command.setCommandFactory(this);
			command.initialize();
			return command;
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			return null;
		}
	}
}
