/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;

import rs.rensania.task.TaskFactory;

/**
 * Registers the library beans, TaskFactory and FXMLTaskFactory, in the context that holds this
 * bean.
 */
public class FXMLConfig implements BeanDefinitionRegistryPostProcessor {

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		registry.registerBeanDefinition("taskFactory", new RootBeanDefinition(TaskFactory.class));
		registry.registerBeanDefinition("fxmlTaskFactory", new RootBeanDefinition(FXMLTaskFactory.class));
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}
}
