/*
 * Stand-in for the maker's rs.rensania.fxml library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.fxml;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToolBar;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.task.Task;
import rs.rensania.task.TaskFactory;

/**
 * Base of the controllers loaded by FXMLTaskFactory. Views loaded with loadView get, besides their
 * own outputs, everything this controller received and its @Input and @Output fields.
 */
public abstract class FXMLController implements Initializable {

	@Autowired
	private FXMLTaskFactory fxmlTaskFactory;

	@Autowired
	private TaskFactory taskFactory;

	/**
	 * The values this controller was created with; set by DefaultControllerFactory.
	 */
	Output output = new Output();

	private List<Node> rootNodes = Collections.emptyList();
	private Map<String, Object> namespace = Collections.emptyMap();

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	void setView(List<Node> rootNodes, Map<String, Object> namespace) {
		this.rootNodes = rootNodes;
		this.namespace = namespace;
	}

	/**
	 * Starts a job; nothing loads until load() or get(..).
	 */
	protected FXMLViewLoader<Node> loadView(Class<?> type) {
		return new FXMLJob().loadView(type);
	}

	/**
	 * The first of FXML root, wrappers and outermost view that is of the type.
	 */
	public <T> T getRootNode(Class<T> type) {
		return rootNodes.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	public Optional<Node> findNodeById(String id) {
		return findNodeById(id, Node.class);
	}

	public <T> Optional<T> findNodeById(String id, Class<T> type) {
		Optional<T> found = namespace.values().stream().filter(value -> type.isInstance(value) && value instanceof Node
				&& id.equals(((Node) value).getId())).map(type::cast).findFirst();
		for (Node root : rootNodes) {
			if (!found.isPresent())
				found = Optional.ofNullable(find(root, id, type));
		}
		return found;
	}

	public <T> T getNodeById(String id, Class<T> type) {
		return findNodeById(id, type).orElse(null);
	}

	/**
	 * Runs the callable off the FX thread; whenDone, set on the returned task, gets the result on
	 * the FX thread.
	 */
	protected <T> Task<T> doAsync(Callable<T> callable) {
		Task<T> task = taskFactory.createTask(callable);
		task.execute();
		return task;
	}

	/**
	 * Also looks into the items of controls whose skin does not exist yet.
	 */
	private <T> T find(Node node, String id, Class<T> type) {
		if (type.isInstance(node) && id.equals(node.getId()))
			return type.cast(node);
		List<Node> children = new ArrayList<>();
		if (node instanceof Parent)
			children.addAll(((Parent) node).getChildrenUnmodifiable());
		if (node instanceof ToolBar)
			children.addAll(((ToolBar) node).getItems());
		if (node instanceof SplitPane)
			children.addAll(((SplitPane) node).getItems());
		if (node instanceof ButtonBar)
			children.addAll(((ButtonBar) node).getButtons());
		if (node instanceof TabPane)
			((TabPane) node).getTabs().forEach(tab -> children.add(tab.getContent()));
		if (node instanceof ScrollPane)
			children.add(((ScrollPane) node).getContent());
		if (node instanceof TitledPane)
			children.add(((TitledPane) node).getContent());
		for (Node child : children) {
			T found = child != null ? find(child, id, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Views loaded one after the other, on the FX thread, after the calling code has returned.
	 */
	public class FXMLJob {

		private final List<FXMLViewLoader<?>> loaders = new ArrayList<>();
		private Runnable whenDone;

		private FXMLJob() {
		}

		public FXMLViewLoader<Node> loadView(Class<?> type) {
			FXMLViewLoader<Node> loader = new FXMLViewLoader<>(this, type);
			loaders.add(loader);
			return loader;
		}

		public FXMLJob whenDone(Runnable whenDone) {
			this.whenDone = whenDone;
			return this;
		}

		public void load() {
			Platform.runLater(() -> {
				try {
					for (FXMLViewLoader<?> loader : loaders)
						loader.load();
					if (whenDone != null)
						whenDone.run();
				} catch (Throwable e) {
					fxmlTaskFactory.failed(e);
				}
			});
		}
	}

	/**
	 * One view of a job; its consumer gets the outermost view.
	 */
	public class FXMLViewLoader<V> {

		private final FXMLJob job;
		private final Class<?> type;
		private final Output output = new Output();
		private Class<?> viewType = Node.class;
		private Consumer<V> consumer;

		private FXMLViewLoader(FXMLJob job, Class<?> type) {
			this.job = job;
			this.type = type;
		}

		public FXMLViewLoader<V> output(Object... values) {
			output.add(values);
			return this;
		}

		public FXMLViewLoader<V> output(String name, Object value) {
			output.and(name, value);
			return this;
		}

		public FXMLViewLoader<V> output(Output output) {
			this.output.and(output);
			return this;
		}

		@SuppressWarnings("unchecked")
		public <T> FXMLViewLoader<T> ofType(Class<T> viewType) {
			this.viewType = viewType;
			return (FXMLViewLoader<T>) this;
		}

		public FXMLJob prepare(Consumer<V> consumer) {
			this.consumer = consumer;
			return job;
		}

		public void get(Consumer<V> consumer) {
			prepare(consumer).load();
		}

		@SuppressWarnings("unchecked")
		private void load() throws Exception {
			Output values = new Output().and(FXMLController.this.output).and(Output.fields(FXMLController.this)).and(output.expand());
			Object view = viewType.cast(fxmlTaskFactory.load(type, values).getView());
			if (consumer != null)
				consumer.accept((V) view);
		}
	}
}
