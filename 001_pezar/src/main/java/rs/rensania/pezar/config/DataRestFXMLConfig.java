/*
 * Spring configuration that wires the data-REST client and the FXML layer: entity package, locale,
 * FXML builders, OAuth2 client details, REST error handling, repository tweaks and a controller
 * factory. Two beans bridge into the UI command system. UIAccessor locks and unlocks the screen by
 * executing LockUI and UnlockUI commands. Each controller the ControllerFactory creates is
 * registered on the shared EventBus, so its @Subscribe methods receive posted commands and events.
 * The application context is stored through ApplicationContextAware and read when the controller
 * factory bean is built.
 */
package rs.rensania.pezar.config;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javafx.collections.ObservableList;
import javafx.util.BuilderFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.util.Assert;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

import rs.rensania.datarest.DataRestConfig;
import rs.rensania.datarest.client.OAuth2BaseDetails;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.context.RepositoryConfig;
import rs.rensania.datarest.context.RepositoryConfigFactory;
import rs.rensania.datarest.context.RepositoryConfigFactoryDefault;
import rs.rensania.datarest.context.RepositoryFXConfigurator;
import rs.rensania.datarest.context.RestTemplateConfigurator;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.fxml.ControllerFactory;
import rs.rensania.fxml.DefaultControllerFactory;
import rs.rensania.fxml.FXMLConfig;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.event.TenantChanged;
import rs.rensania.pezar.exception.ExceptionHandlerImpl;
import rs.rensania.pezar.fxml.factory.LocaleContextImpl;
import rs.rensania.pezar.fxml.factory.PFXBuilderFactory;
import rs.rensania.pezar.rest.RestResponseErrorHandler;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

@Configuration
public class DataRestFXMLConfig implements ApplicationContextAware {
	private ApplicationContext applicationContext;

	@Bean
	public DataRestConfig provideDataRestConfig() {
		return new DataRestConfig(AbstractEntity.class.getPackage().getName());
	}

	@Bean
	public FXMLConfig provideFXMLConfig() {
		return new FXMLConfig();
	}

	@Bean
	public RepositoryConfigFactory provideRepositoryConfigFactory() {
		return new RepositoryConfigFactoryDefault() {
			// An id without a slash gets the default config. An id such as "stock/7" takes its
			// entity class, rel and singleton flag from "stock" and adds the request param d=7,
			// while "stock/7" remains the repository id. Only the first two segments are read, so
			// "a/b/c" gives d=b.
			@Override
			public RepositoryConfig createRepositoryConfig(String repositoryId, Collection<Class<? extends ResourceEntity>> entityClasses) {
				// A null or empty id fails here with IllegalArgumentException.
				Assert.hasLength(repositoryId);
				if (!repositoryId.contains("/"))
					return super.createRepositoryConfig(repositoryId, entityClasses);
				String[] seq = repositoryId.split("/");
				RepositoryConfig cfg = super.createRepositoryConfig(seq[0], entityClasses);
				return RepositoryConfig.builder().withEntityClass(cfg.getEntityClass()).withParams(new Params().param("d", seq[1]))
						.withRel(cfg.getRel()).withRepositoryId(repositoryId).withSingleton(cfg.isSingleton()).build();
			}
		};
	}

	@Bean
	public LocaleContext provideLocaleContext() {
		return new LocaleContextImpl();
	}

	@Bean
	public BuilderFactory provideBuilderFactory() {
		return new PFXBuilderFactory();
	}

	@Bean
	public OAuth2BaseDetails provideOAuth2BaseDetails() {
		OAuth2BaseDetails details = new OAuth2BaseDetails();
		details.setAccessTokenUri("/oauth/token");
		details.setClientId("YOUR_CLIENT_ID");
		details.setClientSecret("YOUR_CLIENT_SECRET");
		// With the password grant, the client exchanges user credentials for a token at the path
		// above and asks for the three listed scopes.
		details.setGrantType("password");
		details.setScope(Arrays.asList("user.control", "data.write", "data.read"));
		return details;
	}

	@Bean(name = "uiAccessor")
	public UIAccessor provideUiAccessor(UICommands uiCommands) {
		// Both methods build a fresh command and call execute(), which posts it on the event bus
		// for its subscribers.
		return new UIAccessor() {
			@Override
			public void unlockUI() {
				uiCommands.unLockUI().execute();
			}

			@Override
			public void lockUI() {
				uiCommands.lockUI().execute();
			}
		};
	}

	@Bean
	public ExceptionHandler provideExceptionHandler() {
		return new ExceptionHandlerImpl();
	}

	@Bean
	public ResponseErrorHandler provideResponseErrorHandler(ExceptionHandler exceptionHandler) {
		return new RestResponseErrorHandler(exceptionHandler);
	}

	@Bean
	public RepositoryFXConfigurator provideRepositoryFXConfigurator() {
		return new RepositoryFXConfigurator() {
			@Override
			public void configure(RepositoryFX<? extends ResourceEntity> repo) {
				// On REFRESH, the filter replaces the matching entry of the list currently held by
				// the response collection with the refreshed resource at the same index. If no
				// entry matches, the list is left as it is.
				repo.addEventFilter(RepositoryFXEvent.REFRESH, event -> {
					// The raw casts let the list accept any ResourceEntity, whatever the
					// repository's type parameter.
					ObservableList<ResourceEntity> results = (ObservableList) repo.getResponseCollection().responseListProperty().get();
					ResourceEntity updatedResource = (ResourceEntity) event.getValue();
					findResource(updatedResource, results).ifPresent(r -> results.set(results.indexOf(r), updatedResource));
				});
			}

			// A match needs a self link on both the list entry and the resource, then equal ids;
			// the first match wins.
			private Optional<ResourceEntity> findResource(ResourceEntity resource, ObservableList<ResourceEntity> results) {
				return results.stream().filter(r -> r.getLink("self") != null && resource.getLink("self") != null)
						.filter(r -> r.getId().equals(resource.getId())).findFirst();
			}
		};
	}

	@Bean
	public ControllerFactory provideControllerFactory(EventBus eventBus) {
		ControllerFactory factory = new DefaultControllerFactory(applicationContext.getAutowireCapableBeanFactory()) {
			private List<Object> controllers;

			@Override
			public Object create(Class clazz, Output output) {
				// Each new controller joins the bus at once. The list is created on first use and
				// reset by tenantChanged, and it records which controllers to unregister later.
				Object controller = super.create(clazz, output);
				eventBus.register(controller);
				if (controllers == null)
					controllers = new ArrayList<>();
				controllers.add(controller);
				return controller;
			}

			// On a change of resident, every tracked controller leaves the bus and the list is
			// reset, so old screens stop getting events; a year change keeps the main view, whose
			// features tree follows the year. Guava only calls this because the factory itself is
			// registered below.
			@Subscribe
			private void tenantChanged(TenantChanged event) {
				if (!event.isResidentChanged())
					return;
				if (controllers != null)
					for (Object controller : controllers)
						eventBus.unregister(controller);
				controllers = null;
			}
		};
		eventBus.register(factory);
		return factory;
	}

	@Bean
	public RestTemplateConfigurator provideRestTemplateConfigurator() {
		return new RestTemplateConfigurator() {
			public void configure(RestTemplate template) {
				// The form and resource converters are appended after the template's existing
				// converters.
				template.getMessageConverters().addAll(Arrays.asList(new FormHttpMessageConverter(), new ResourceHttpMessageConverter()));
			}
		};
	}


	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
}
