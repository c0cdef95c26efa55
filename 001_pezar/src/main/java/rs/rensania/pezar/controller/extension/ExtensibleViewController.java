/*
 * Finds module classes tagged with the Extension annotation by name and turns them into views. It
 * does this either asynchronously, through a task that hands the built view to a consumer, or
 * directly through the inherited loadView, logging a warning when no class matches.
 */
package rs.rensania.pezar.controller.extension;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.FXMLTaskFactory;
import rs.rensania.pezar.context.ModuleService;

public class ExtensibleViewController extends FXMLController {

	@Autowired
	private ModuleService moduleService;

	@Autowired
	private FXMLTaskFactory fxmlTaskFactory;

	@Autowired
	private Logger logger;

	public Optional<Class<?>> getExtensionClass(String extension) {
		// The annotation value must equal the name exactly; if several classes share it, which one
		// is returned is up to findModuleClass.
		return moduleService.findModuleClass(type -> type.isAnnotationPresent(Extension.class) && type.getAnnotation(Extension.class).value().equals(extension));
	}

	public void loadExtension(String extension, Consumer<Node> view) {
		// When no class matches, nothing runs and the consumer is never called.
		getExtensionClass(extension).ifPresent(extClass -> {
			fxmlTaskFactory.createTask(extClass).whenDone(pair -> {
				view.accept(pair.getView());
			});
		});
	}

	@SuppressWarnings("unchecked")
	public Optional<FXMLViewLoader<Node>> loadExtension(String extension) {
		Optional<Class<?>> extClass = getExtensionClass(extension);
		if (extClass.isPresent()) {
			return Optional.of(loadView(extClass.get()));
		} else {
			logger.warn("Extension could not be found: " + extension);
		}
		return Optional.empty();
	}

}
