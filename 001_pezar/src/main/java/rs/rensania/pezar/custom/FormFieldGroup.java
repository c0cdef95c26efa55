/*
 * A collapsible titled section holding form fields sorted by their order value. Each added
 * container goes into the displayed VBox and into a list kept in the same sequence, which
 * getFieldContainers and getFields expose for lookup and focus.
 */
package rs.rensania.pezar.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class FormFieldGroup extends TitledPane {

	private String groupId;

	private List<FormFieldContainer> fieldContainers = new ArrayList<>();

	private VBox groupContent;

	public FormFieldGroup(String id, String label, Node graphic, boolean expanded) {
		groupId = id;
		setGraphic(graphic);
		setText(label);
		setFocusTraversable(false);
		setExpanded(expanded);
		setId(id);
		groupContent = new VBox();
		setContent(groupContent);
	}

	public void addFieldContainer(FormFieldContainer fieldContainer) {
		ObservableList<Node> nodes = groupContent.getChildren();
		int insertIndex = -1;
		// Inserts before the first container whose order is greater or equal, so equal orders land
		// ahead of earlier ones. With orders 1, 3, 5, a new 3 goes to index 1; with none larger it
		// is appended. Every child of groupContent must be a FormFieldContainer for the cast.
		for (int i = 0; i < nodes.size() && insertIndex == -1; i++) {
			FormFieldContainer tmp = (FormFieldContainer) nodes.get(i);
			if (tmp.getOrder() >= fieldContainer.getOrder()) {
				insertIndex = i;
			}
		}
		if (insertIndex == -1) {
			nodes.add(fieldContainer);
			fieldContainers.add(fieldContainer);
		} else {
			nodes.add(insertIndex, fieldContainer);
			fieldContainers.add(insertIndex, fieldContainer);
		}
	}

	public String getGroupId() {
		return groupId;
	}

	public List<FormFieldContainer> getFieldContainers() {
		return fieldContainers;
	}

	public List<Control> getFields() {
		return fieldContainers.stream().map(c -> c.getControl()).collect(Collectors.toList());
	}

	public void clear() {
		groupContent.getChildren().clear();
	}

	@Override
	public String toString() {
		return "FormFieldGroup [groupId=" + groupId + ", fieldContainers=" + fieldContainers + "]";
	}

}
