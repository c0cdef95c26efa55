/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.util.BuilderFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ReflectionUtils;

import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.task.ExceptionHandler;
import rs.rensania.task.UIAccessor;

/**
 * Bean (registered by FXMLConfig) loading the views of @FXMLView classes, on the FX thread: the
 * controller comes from the ControllerFactory before the load, the wrappers go around the FXML
 * root, then the controller's @PostConstruct methods run.
 */
public class FXMLTaskFactory {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private ControllerFactory controllerFactory;

	@Autowired
	private LocaleContext localeContext;

	@Autowired
	private BuilderFactory builderFactory;

	@Autowired
	@Qualifier("uiAccessor")
	private UIAccessor uiAccessor;

	@Autowired
	private ExceptionHandler exceptionHandler;

	public <C> FXMLTask<C> createTask(Class<C> type) {
		return new FXMLTask<>(type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	<C> FXMLValuePair<Node, C> load(Class<C> type, Output output) throws IOException {
		FXMLView view = type.getAnnotation(FXMLView.class);
		C controller = type.cast(controllerFactory.create(type, output));

		FXMLLoader loader = new FXMLLoader(type.getResource(view.value()), localeContext.getResources(), builderFactory);
		loader.setClassLoader(type.getClassLoader());
		loader.setController(controller);
		Node root = loader.load();

		List<Node> rootNodes = new ArrayList<>();
		rootNodes.add(root);
		for (Class<? extends Wrapper> wrapperType : view.wrappers()) {
			Wrapper wrapper = BeanUtils.instantiateClass(wrapperType);
			applicationContext.getAutowireCapableBeanFactory().autowireBean(wrapper);
			rootNodes.add((Node) wrapper.wrap(rootNodes.get(rootNodes.size() - 1)));
		}

		if (controller instanceof FXMLController)
			((FXMLController) controller).setView(rootNodes, loader.getNamespace());
		postConstruct(controller, output);

		return new FXMLValuePair<>(rootNodes.get(rootNodes.size() - 1), controller);
	}

	void failed(Throwable e) {
		exceptionHandler.handle(e);
	}

	/**
	 * Superclass methods first; an overridden method runs once. Parameters are taken from the
	 * output by type.
	 */
	private void postConstruct(Object controller, Output output) {
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> type = controller.getClass(); type != null; type = type.getSuperclass())
			hierarchy.add(0, type);
		Set<String> done = new HashSet<>();
		for (Class<?> type : hierarchy) {
			for (Method method : type.getDeclaredMethods()) {
				if (!method.isAnnotationPresent(PostConstruct.class))
					continue;
				if (!Modifier.isPrivate(method.getModifiers())
						&& !done.add(method.getName() + Arrays.toString(method.getParameterTypes())))
					continue;
				Object[] args = new Object[method.getParameterCount()];
				for (int i = 0; i < args.length; i++) {
					Parameter parameter = method.getParameters()[i];
					args[i] = output.resolve(parameter.getType(), parameter.isNamePresent() ? parameter.getName() : null, Collections.emptySet());
				}
				ReflectionUtils.makeAccessible(method);
				try {
					method.invoke(controller, args);
				} catch (InvocationTargetException e) {
					ReflectionUtils.rethrowRuntimeException(e.getTargetException());
				} catch (IllegalAccessException e) {
					ReflectionUtils.handleReflectionException(e);
				}
			}
		}
	}

	/**
	 * Loads on the FX thread after execute(), locking the UI through the "uiAccessor" bean unless
	 * lockUI(false). whenDone gets the view and controller, then the UI is unlocked and a PostLoad
	 * controller is told. A failure goes to ifFailed, or to the ExceptionHandler when there is none.
	 */
	public class FXMLTask<C> {

		private final Class<C> type;
		private final Output output = new Output();
		private Consumer<FXMLValuePair<Node, C>> whenDone;
		private Consumer<Throwable> ifFailed;
		private boolean lockUI = true;

		private FXMLTask(Class<C> type) {
			this.type = type;
		}

		public FXMLTask<C> output(Object... values) {
			output.add(values);
			return this;
		}

		public FXMLTask<C> whenDone(Consumer<FXMLValuePair<Node, C>> whenDone) {
			this.whenDone = whenDone;
			return this;
		}

		public FXMLTask<C> ifFailed(Consumer<Throwable> ifFailed) {
			this.ifFailed = ifFailed;
			return this;
		}

		public FXMLTask<C> lockUI(boolean lockUI) {
			this.lockUI = lockUI;
			return this;
		}

		public void execute() {
			if (Platform.isFxApplicationThread())
				start();
			else
				Platform.runLater(this::start);
		}

		private void start() {
			if (lockUI)
				uiAccessor.lockUI();
			Platform.runLater(() -> {
				boolean locked = lockUI;
				try {
					FXMLValuePair<Node, C> pair = load(type, output.expand());
					if (whenDone != null)
						whenDone.accept(pair);
					locked = false;
					if (lockUI)
						uiAccessor.unlockUI();
					if (pair.getController() instanceof PostLoad)
						((PostLoad) pair.getController()).postLoad();
				} catch (Throwable e) {
					if (locked)
						uiAccessor.unlockUI();
					if (ifFailed != null)
						ifFailed.accept(e);
					else
						failed(e);
				}
			});
		}
	}
}
