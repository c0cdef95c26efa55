/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.client.RestContext;
import rs.rensania.datarest.context.DataRestContext;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.task.RestTaskFactory;

/**
 * Registers the beans of the data REST client. The entity classes of the repositories are the
 * classes annotated with Repository in the base package.
 */
public class DataRestConfig implements BeanDefinitionRegistryPostProcessor {

	private final String basePackage;

	public DataRestConfig(String basePackage) {
		this.basePackage = basePackage;
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		registry.registerBeanDefinition("dataRestContext", new RootBeanDefinition(DataRestContext.class));
		registry.registerBeanDefinition("restContext", new RootBeanDefinition(RestContext.class));
		registry.registerBeanDefinition("restClient", new RootBeanDefinition(RestClient.class));
		registry.registerBeanDefinition("restTaskFactory", new RootBeanDefinition(RestTaskFactory.class));
		RootBeanDefinition repositoryFXContext = new RootBeanDefinition(RepositoryFXContext.class);
		repositoryFXContext.getConstructorArgumentValues().addGenericArgumentValue(basePackage);
		registry.registerBeanDefinition("repositoryFXContext", repositoryFXContext);
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}
}
