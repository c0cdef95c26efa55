/*
 * Loads per-resident plugin modules. For the active resident with a modules link, a REST task
 * reads its modules, registers their message locations with the locale context, and compiles each
 * listed Groovy source from the modules URL. On completion, classes annotated as Spring components
 * are registered in a fresh child context whose parent is the application context. runModules then
 * asks each UIFeatureProvider bean for its feature tree, flattens it and registers the features.
 * The feature service's fetching flag stays set from the start of loading until success or
 * failure.
 */
package rs.rensania.pezar.context;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.hateoas.Resources;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.beans.Resident;
import rs.rensania.pezar.features.UIFeature;
import rs.rensania.pezar.features.UIFeatureProvider;
import rs.rensania.pezar.fxml.factory.LocaleContextImpl;
import rs.rensania.task.ExceptionHandler;

public class ModuleService {

	@Autowired
	Logger logger;

	@Autowired
	private TenantContext tenantContext;
	@Autowired
	private RestTaskFactory factory;
	@Autowired
	private UIFeatureService featureService;
	@Autowired
	private ExceptionHandler exceptionHandler;

	private ApplicationContext parentContext;
	/**
	 * Holds the current module beans. Each completed load closes it and, when any class qualifies,
	 * replaces it.
	 */
	private AnnotationConfigApplicationContext childContext;
	private LocaleContextImpl localeContext;
	private GroovyClassLoader groovyClassLoader;
	/**
	 * Every compiled module class from the last completed load, including classes not registered
	 * as beans. It is null until a load completes, so findModuleClass needs a finished load.
	 */
	private List<Class<?>> classRegister;

	public ModuleService(ApplicationContext applicationContext, LocaleContext localeContext) {
		this.parentContext = applicationContext;
		// Needs the LocaleContextImpl implementation; any other LocaleContext fails this cast with
		// ClassCastException.
		this.localeContext = (LocaleContextImpl) localeContext;
	}

	public void initModules() {

		// Nothing happens when no resident is active or the resident has no modules link.
		tenantContext.getActiveResident().ifPresent(resident -> {

			if (!resident.hasLink("modules")) {
				return;
			}

			featureService.setFetching(true);
			factory.createTask(client -> {
				// Class names from getClasses() are appended to this root, so they are paths
				// relative to the modules link.
				String modulesRoot = resident.getLink("modules").getHref() + "/";
				try {
					// load modules
					Collection<Resident.Module> modules = resident.getRelatedEntities("modules",
							Resident.Module.class);

					// configure locales
					List<String> messages = new ArrayList<>();
					// Modules without a locales link are skipped. A module's messages link is
					// added only when its locales collection is not empty.
					for (Resident.Module module : modules) {
						if (!module.hasLink("locales")) {
							continue;
						}
						Resources<Resident.Resource> locales = module.getRelatedResources("locales",
								Resident.Resource.class);
						if (locales.getContent().size() > 0) {
							messages.add(locales.getLink("messages").getHref());
						}
					}
					// Replaces the module message locations even when the list is empty.
					localeContext.setModuleMessageLocations(messages);

					List<String> classesList = new ArrayList<>();
					modules.stream().map(module -> module.getClasses()).forEach(l -> classesList.addAll(l));

					// init class loader
					logger.info("Initializing modules [resident = {}, url = {}]", resident.getResidentId(), modulesRoot);
					// The loader gets the same name list, so it fetches only those .groovy files
					// from the modules URL.
					groovyClassLoader = new GroovyClassLoader(
							new ClassLoader(new URL[] { new URL(modulesRoot) }, classesList));

					// create classes for injecting beans
					List<Class<?>> classes = new ArrayList<>();

					// A source that fails to compile is printed and left out; the other classes
					// still load.
					classesList.forEach(clazz -> {
						try {
							logger.debug("Loading Groovy class: {}", clazz);
							Class<?> beanType = groovyClassLoader
									.parseClass(new GroovyCodeSource(new URL(modulesRoot + clazz)));
							classes.add(beanType);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});

					// Closed after every listed source has been parsed; the parsed Class objects
					// are already in the list.
					groovyClassLoader.close();

					return classes;

				} catch (Exception e) {
					e.printStackTrace();
					// Rethrowing sends the task to ifFailed, which clears the fetching flag.
					throw new IllegalArgumentException("Error initializing modules [url = " + modulesRoot + "]", e);
				}
			}).whenDone(classes -> {

				// close prev context and destroy all created beans
				if (childContext != null) {
					// Closing destroys the previous resident's module beans before the new ones
					// are created.
					childContext.close();
					childContext = null;
				}
				// filter used classes
				List<Class<?>> filtered = classes.stream().filter(this::shouldRegisterBean)
						.collect(Collectors.toList());

				// register classes
				if (filtered.size() > 0) {
					// The parent lets module beans autowire application beans. When no class
					// qualifies, no child context exists and runModules is not called.
					childContext = new AnnotationConfigApplicationContext();
					childContext.setParent(parentContext);
					childContext.register(filtered.toArray(new Class<?>[filtered.size()]));
					childContext.refresh();
					runModules();
				}
				featureService.setFetching(false);
				// The register also keeps classes that were not registered as beans.
				classRegister = classes;
			}).ifFailed(e -> {
				// the features stay usable without the modules
				featureService.setFetching(false);
				exceptionHandler.handle(e);
			}).lockUI(false).execute();
		});
	}

	public void runModules() {
		if (childContext != null) {
			// Each provider contributes one feature tree, flattened and registered separately.
			childContext.getBeansOfType(UIFeatureProvider.class).entrySet().forEach(entry -> {
				UIFeatureProvider p = entry.getValue();
				UIFeature feature = p.getFeature();
				List<UIFeature> features = new ArrayList<>();
				collectFeatures(feature, features);
				featureService.registerFeatures(features);
			});
		}
	}

	/**
	 * Flattens the tree in pre-order and clears each parent's child list afterwards, so the
	 * registered features have no children. Example: A with children B and C, where C has child D,
	 * yields A, B, C, D.
	 */
	private void collectFeatures(UIFeature feature, List<UIFeature> features) {
		if (feature.getChildren().size() == 0) {
			features.add(feature);
		} else {
			features.add(feature);
			feature.getChildren().forEach(child -> {
				collectFeatures(child, features);
			});
			feature.getChildren().clear();
		}
	}

	private boolean shouldRegisterBean(Class<?> beanType) {
		if (beanType != null && (AnnotatedElementUtils.hasAnnotation(beanType, Service.class)
				|| AnnotatedElementUtils.hasAnnotation(beanType, Component.class))) {
			return true;
		}
		return false;
	}

	public Optional<Class<?>> findModuleClass(Predicate<Class<?>> filter) {
		// Returns the first match in compile order.
		return classRegister.stream().filter(filter).findFirst();
	}

	/*------------------------------------ CLASS LOADER -------------------------------------*/
	/*---------------------------------------------------------------------------------------*/

	public static class ClassLoader extends URLClassLoader {

		/**
		 * The loader of the application classes, used as the fallback.
		 */
		private java.lang.ClassLoader local = ClassLoader.class.getClassLoader();
		private List<String> classesList;

		public ClassLoader(URL[] urls, List<String> classesList) {
			super(urls);
			this.classesList = classesList;
		}

		@Override
		public URL getResource(String name) {
			URL target = null;
			if (name.endsWith(".fxml")) {
				target = super.getResource(name);
				if (target == null) {
					target = local.getResource(name);
				}
			} else if (name.endsWith(".groovy") && classesList.contains(name)) {
				target = super.getResource(name);
			} else {
				target = local.getResource(name);
			}
			return target;
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			InputStream target = null;
			if (name.endsWith(".fxml")) {
				target = super.getResourceAsStream(name);
				if (target == null) {
					target = local.getResourceAsStream(name);
				}
			} else if (name.endsWith(".groovy") && classesList.contains(name)) {
				target = super.getResourceAsStream(name);
			} else {
				target = local.getResourceAsStream(name);
			}
			return target;
		}

		@Override
		public Enumeration<URL> getResources(String name) throws IOException {
			Enumeration<URL> target = null;
			if (name.endsWith(".fxml")) {
				target = super.getResources(name);
				if (target == null) {
					target = local.getResources(name);
				}
			} else if (name.endsWith(".groovy") && classesList.contains(name)) {
				target = super.getResources(name);
			} else {
				target = local.getResources(name);
			}
			return target;
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			// Listed .groovy names go to the URL loader. Any other name goes through
			// Class.forName, which resolves with this class's defining loader.
			if (name.endsWith(".groovy") && classesList.contains(name)) {
				return super.findClass(name);
			} else {
				return Class.forName(name);
			}
		}

	}
}
