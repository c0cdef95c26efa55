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

				// Cells are reused, so empty cells clear text and graphic; a non-null item with a
				// null label or graphic keeps the previous value.
				if (item != null) {
					if (item.getLabel() != null) {
						setText(item.getLabel());
					}

					if (item.getGraphic() != null) {
						setGraphic(item.getGraphic());
					}

				} else {
					setText(null);
					setGraphic(null);
				}
			}
		};

		// Drag carries only the feature id as a string; dragging an empty cell would throw because
		// getItem is null.
		cell.setOnDragDetected(event -> {
			Dragboard db = cell.startDragAndDrop(TransferMode.ANY);
			ClipboardContent content = new ClipboardContent();
			content.putString(cell.getItem().getId());
			db.setContent(content);
			event.consume();
		});

		return cell;
	}

}
