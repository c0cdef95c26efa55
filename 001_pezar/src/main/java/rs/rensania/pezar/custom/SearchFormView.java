/*
 * A vertical search form: a scrolling column holds a box of ungrouped fields followed by titled,
 * collapsible groups, with a button bar below the scroll area. Fields are added as
 * label-and-control rows, put into the group named by groupId when that group was already added
 * and otherwise into the ungrouped box, so groups must exist before their fields.
 */
package rs.rensania.pezar.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import rs.rensania.pezar.factory.field.util.ControlUtil;

public class SearchFormView extends VBox {

	private VBox content = new VBox();
	private ButtonBar buttonBar;
	private Map<String, TitledPane> fieldGroupMap = new HashMap<>();
	/**
	 * A list per id keeps, in order, each control added under the same id.
	 */
	private Map<String, List<Control>> fields = new HashMap<>();
	private VBox propertiesContent;

	public SearchFormView() {
		this.content.setPadding(new Insets(5, 5, 5, 5));
		content.setSpacing(5);
		this.propertiesContent = new VBox();
		this.propertiesContent.setPadding(new Insets(5, 5, 5, 5));
		// Added first, so ungrouped rows stay above every group added later.
		content.getChildren().add(propertiesContent);
		this.buttonBar = new ButtonBar();
		buttonBar.setPadding(new Insets(5, 5, 5, 5));
		ScrollPane scp = new ScrollPane();
		scp.setFitToHeight(true);
		scp.setFitToWidth(true);
		scp.setContent(this.content);
		getChildren().add(scp);
		// Kept outside the scroll pane so the buttons stay visible however long the form grows.
		getChildren().add(buttonBar);
	}

	public ButtonBar getButtonBar() {
		return buttonBar;
	}

	/**
	 * The group pane is added below the ungrouped properties and the groups before it. Reusing an id
	 * replaces the earlier pane in the map.
	 */
	public void addFieldGroup(String id, String label, Node graphic, boolean expanded) {
		TitledPane groupPane = new TitledPane();
		groupPane.setGraphic(graphic);
		groupPane.setText(label);
		groupPane.setFocusTraversable(false);
		groupPane.setExpanded(expanded);
		groupPane.setId(id);
		VBox groupContent = new VBox();
		groupPane.setContent(groupContent);
		this.fieldGroupMap.put(id, groupPane);
		this.content.getChildren().add(groupPane);
	}

	public void addField(String id, String label, Node graphic, Control field, String groupId) {
		List<Control> fieldList = this.fields.get(id);
		if (fieldList == null) {
			fieldList = new ArrayList<>();
			this.fields.put(id, fieldList);
		}
		fieldList.add(field);
		HBox box = new HBox();
		Label lbl = new Label(label);
		lbl.setFocusTraversable(false);
		lbl.setAlignment(Pos.BOTTOM_RIGHT);
		// A shared minimum width lines up labels of different length across rows.
		lbl.setMinWidth(70);
		lbl.setGraphic(graphic);
		HBox.setMargin(lbl, new Insets(0, 5, 0, 5));
		HBox.setMargin(field, new Insets(0, 5, 0, 5));
		HBox.setHgrow(lbl, Priority.SOMETIMES);
		HBox.setHgrow(field, Priority.ALWAYS);
		box.setPadding(new Insets(5, 5, 0, 5));
		box.getChildren().add(lbl);
		box.getChildren().add(field);
		// Enter in the field moves focus onward, as ControlUtil sets up.
		ControlUtil.transferFocusOnEnter(field);
		// A null or unknown groupId puts the row into the ungrouped box.
		if (this.fieldGroupMap.containsKey(groupId)) {
			((VBox) this.fieldGroupMap.get(groupId).getContent()).getChildren().add(box);
		} else {
			this.propertiesContent.getChildren().add(box);
		}
	}
}
