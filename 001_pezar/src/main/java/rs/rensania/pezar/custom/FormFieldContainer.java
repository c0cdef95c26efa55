/*
 * Lays out one form field as a label followed by an optional control, side by side or stacked
 * depending on orientation. It carries the field id, group id and order that FormView and
 * FormFieldGroup use to find the field, pick its group and sort it.
 */
package rs.rensania.pezar.custom;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class FormFieldContainer extends BorderPane {

	private String groupId;
	private String fieldId;
	private Control control;
	private int order;

	public FormFieldContainer(String fieldId, Label label, Node graphic, Control control, String groupId, int order, Orientation orientation) {
		this.fieldId = fieldId;
		this.groupId = groupId;
		this.order = order;
		Pane box = orientation == Orientation.HORIZONTAL ? new HBox() : new VBox();
		setCenter(box);
		label.setFocusTraversable(false);
		if (graphic != null) {
			label.setGraphic(graphic);
		}
		// Horizontal: the label is right-aligned, padded and may grow, forming a label column.
		// Vertical: the label sits left above the control. Both keep a 70 pixel minimum width.
		if (orientation == Orientation.HORIZONTAL) {
			label.setAlignment(Pos.BOTTOM_RIGHT);
			label.setMinWidth(70);
			HBox.setMargin(label, new Insets(0, 5, 0, 5));
			HBox.setHgrow(label, Priority.SOMETIMES);
			box.setPadding(new Insets(5, 5, 0, 5));
		} else {
			label.setAlignment(Pos.BASELINE_LEFT);
			label.setMinWidth(70);
			VBox.setMargin(label, new Insets(1, 0, 5, 0));
		}
		// Only in a row does the control take the spare width; a null control leaves the label
		// alone in the box.
		if (control != null && orientation == Orientation.HORIZONTAL) {
			HBox.setMargin(control, new Insets(0, 5, 0, 5));
			HBox.setHgrow(control, Priority.ALWAYS);
		}
		box.getChildren().add(label);
		if (control != null) {
			box.getChildren().add(control);
		}
		this.control = control;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public Control getControl() {
		return control;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public String toString() {
		return "FormFieldContainer [groupId=" + groupId + ", fieldId=" + fieldId + ", control=" + control + ", order=" + order + "]";
	}

}
