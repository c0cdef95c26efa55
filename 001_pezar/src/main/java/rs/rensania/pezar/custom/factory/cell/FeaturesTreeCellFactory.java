package rs.rensania.pezar.custom.factory.cell;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.util.Callback;

import rs.rensania.pezar.features.UIFeature;

public class FeaturesTreeCellFactory implements Callback<TreeView<UIFeature>, TreeCell<UIFeature>> {

	@Override
	public TreeCell<UIFeature> call(TreeView<UIFeature> param) {
		TreeCell<UIFeature> cell = new TreeCell<UIFeature>() {

			@Override
			protected void updateItem(UIFeature item, boolean empty) {
				super.updateItem(item, empty);

				// Cells are reused, so every item sets both text and graphic, and empty cells clear
				// them.
				if (item != null) {
					setText(item.getLabel());
					setGraphic(item.getGraphic());
				} else {
					setText(null);
					setGraphic(null);
				}
			}
		};

		// Drag carries only the feature id as a string; an empty cell has nothing to drag.
		cell.setOnDragDetected(event -> {
			if (cell.getItem() == null) {
				return;
			}
			Dragboard db = cell.startDragAndDrop(TransferMode.ANY);
			ClipboardContent content = new ClipboardContent();
			content.putString(cell.getItem().getId());
			db.setContent(content);
			event.consume();
		});

		return cell;
	}

}
