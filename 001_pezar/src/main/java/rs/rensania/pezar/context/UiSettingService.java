package rs.rensania.pezar.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TableColumnBase;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.ObjectMapper;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.pezar.commons.constant.EndPoints;

/**
 * Saves and restores the logged user's UI settings on the server, each under its own key. All
 * requests run in the background without locking the UI.
 */
public class UiSettingService {

	private static final Logger logger = LoggerFactory.getLogger(UiSettingService.class);

	/**
	 * One shared mapper, used only to convert a stored value into the requested type.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private RestTaskFactory restTaskFactory;

	public UiSettingService(RestTaskFactory restTaskFactory) {
		this.restTaskFactory = restTaskFactory;
	}

	public void save(UiSetting<?> setting) {
		restTaskFactory.createTask(client -> {
			// PUT to the setting's own URL, so saving a key again replaces the value stored under
			// it.
			client.getHttpClient().put(settingUrl(client, setting.getKey()), setting);
			return null;
		}).ifFailed(e -> {
			logger.warn("UI setting {} not saved: {}", setting.getKey(), e.getMessage());
		}).lockUI(false).execute();
	}

	/**
	 * The consumer runs on the FX thread, and only when a value is stored under the key. The
	 * stored value is converted to the given type.
	 */
	public <T> void restore(String key, Class<T> type, Consumer<UiSetting<T>> consumer) {
		restTaskFactory.createTask(client -> {
			// Read as a raw UiSetting because the value's type is only applied by convertValue. A
			// missing key or a null value ends the task with null.
			UiSetting<?> stored = client.getObject(settingUrl(client, key), UiSetting.class, null);
			if (stored == null || stored.getValue() == null) {
				return null;
			}
			// Without a type the value arrives as plain maps and lists. convertValue maps it to
			// the given type, for example ColumnSetting[] for the column settings.
			return new UiSetting<T>(key, mapper.convertValue(stored.getValue(), type));
		}).whenDone(setting -> {
			// Null means nothing is stored, so the consumer is skipped.
			if (setting != null) {
				consumer.accept(setting);
			}
		}).ifFailed(e -> {
			// Logged at debug only; the consumer is not called.
			logger.debug("UI setting {} not restored: {}", key, e.getMessage());
		}).lockUI(false).execute();
	}

	/**
	 * Saves the column widths and visibility of each table with an id inside the node, under
	 * "columns-" and the table's id. Columns without an id are left out.
	 */
	public void save(Node node) {
		if (node == null) {
			return;
		}
		findColumns(node).forEach((tableId, tableColumns) -> {
			List<ColumnSetting> columns = new ArrayList<>();
			// A column without an id could not be matched on restore, so it is skipped.
			tableColumns.stream().filter(column -> column.getId() != null)
					.forEach(column -> columns.add(new ColumnSetting(column.getId(), column.getWidth(), column.isVisible())));
			// A table whose columns all lack ids is not saved at all.
			if (!columns.isEmpty()) {
				save(new UiSetting<>("columns-" + tableId, columns));
			}
		});
	}

	/**
	 * Applies what save(Node) stored to the tables inside the node. The tables are looked up on a
	 * later pulse, as views loaded into the node arrive after it is shown.
	 */
	public void restore(Node node) {
		if (node == null) {
			return;
		}
		Platform.runLater(() -> findColumns(node).forEach((tableId, tableColumns) ->
				restore("columns-" + tableId, ColumnSetting[].class, setting -> {
					for (ColumnSetting stored : setting.getValue()) {
						// Columns are matched by id. A stored column that no longer exists is
						// ignored, and a column with nothing stored keeps its defaults. Only
						// top-level columns are searched, and column order is not restored.
						tableColumns.stream().filter(column -> stored.getColumnId().equals(column.getId())).findFirst().ifPresent(column -> {
							// Sets the preferred width, which the table's resize policy may still
							// change.
							column.setPrefWidth(stored.getWidth());
							column.setVisible(stored.isVisible());
						});
					}
				})));
	}

	private Map<String, List<? extends TableColumnBase<?, ?>>> findColumns(Node node) {
		Map<String, List<? extends TableColumnBase<?, ?>>> tables = new LinkedHashMap<>();
		// A TableView and a TreeTableView with the same id share one key, and the tree table, put
		// last, wins.
		node.lookupAll(".table-view").stream().filter(n -> n instanceof TableView && n.getId() != null)
				.forEach(n -> tables.put(n.getId(), ((TableView<?>) n).getColumns()));
		node.lookupAll(".tree-table-view").stream().filter(n -> n instanceof TreeTableView && n.getId() != null)
				.forEach(n -> tables.put(n.getId(), ((TreeTableView<?>) n).getColumns()));
		return tables;
	}

	private String settingUrl(RestClient client, String key) {
		// One URL per key below EndPoints.ACCOUNT_UI, so a key must be usable as a path segment.
		return client.pathBuilder().base().slash(EndPoints.ACCOUNT_UI).slash(key).get();
	}

	/**
	 * A value stored under a key; the value is sent as JSON.
	 */
	public static class UiSetting<T> {

		private String key;
		private T value;

		/**
		 * Needed by Jackson, which creates the object before calling the setters.
		 */
		public UiSetting() {
		}

		public UiSetting(String key, T value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}
	}

	/**
	 * Width and visibility of one column of a table, known by its id.
	 */
	public static class ColumnSetting {

		private String columnId;
		private double width;
		private boolean visible;

		/**
		 * Needed by Jackson, which creates the object before calling the setters.
		 */
		public ColumnSetting() {
		}

		public ColumnSetting(String columnId, double width, boolean visible) {
			this.columnId = columnId;
			this.width = width;
			this.visible = visible;
		}

		public String getColumnId() {
			return columnId;
		}

		public void setColumnId(String columnId) {
			this.columnId = columnId;
		}

		public double getWidth() {
			return width;
		}

		public void setWidth(double width) {
			this.width = width;
		}

		public boolean isVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

}
