/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Makes the controller with its no-arg constructor, autowires it and fills its @Input fields.
 * Its @PostConstruct methods are left for after the FXML load.
 */
public class DefaultControllerFactory implements ControllerFactory {

	private final AutowireCapableBeanFactory beanFactory;

	public DefaultControllerFactory(AutowireCapableBeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	public Object create(Class<?> clazz, Output output) {
		Object controller = BeanUtils.instantiateClass(clazz);
		beanFactory.autowireBean(controller);
		output.inject(controller);
		if (controller instanceof FXMLController)
			((FXMLController) controller).output = output;
		return controller;
	}
}
