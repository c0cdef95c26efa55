/*
 * Shows a bar of shortcut buttons for UI features that the user builds by dragging, reorders, and
 * trims through each button's context menu. Every change rewrites the "shortcuts-view" setting as
 * a list of feature ids with their positions, and the same setting rebuilds the bar when the
 * controller is constructed. Drops onto the bar append a pane. Drops onto a pane's separator
 * insert before that pane. In both cases a dragboard string that matches no feature id is treated
 * as moving the gesture's source button. The root pane stays locked while the feature service is
 * fetching.
 */
package rs.rensania.pezar.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.LocaleContext;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.context.UIFeatureService;
import rs.rensania.pezar.context.UiSettingService;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;
import rs.rensania.pezar.features.UIFeature;

@FXMLView(value = "/fxml/ShortcutsView.fxml", wrappers = LockablePaneWrapper.class)
public class ShortcutsViewController extends FXMLController {

	/**
	 * Holds one persisted shortcut: the feature id and its position in the bar when it was saved.
	 */
	public static class FeatureSetting {

		private String featureId;

		private int order;

		public FeatureSetting(String featureId, int order) {
			this.featureId = featureId;
			this.order = order;
		}

		public FeatureSetting() {
		}

		public String getFeatureId() {
			return featureId;
		}

		public void setFeatureId(String featureId) {
			this.featureId = featureId;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

	}

	/**
	 * Holds the persisted form of the whole bar; the no-argument constructor starts with an empty
	 * list rather than null.
	 */
	public static class ShortcutsSetting {

		private List<FeatureSetting> features;

		public ShortcutsSetting(List<FeatureSetting> features) {
			this.features = features;
		}

		public ShortcutsSetting() {
			features = new ArrayList<>();
		}

		public List<FeatureSetting> getFeatures() {
			return features;
		}

		public void setFeatures(List<FeatureSetting> features) {
			this.features = features;
		}

	}

	/**
	 * Wraps one shortcut as a separator followed by its button, so the separator sits on the left
	 * and acts as the drop target for inserting before this pane.
	 */
	private static class ButtonPane extends HBox {

		private Button button;

		/**
		 * Holds the saved position, which restoreShortcuts uses to place panes whose callbacks
		 * arrive late; saveShortcuts ignores it and uses the child index instead.
		 */
		private int order;

		public ButtonPane(Button button, Separator separator, int order) {
			super(separator, button);
			this.button = button;
			setSpacing(2.0);
			this.order = order;
		}

	}

	@FXML
	private FlowPane content;

	@Autowired
	private UiSettingService settingsService;

	@Autowired
	private UIFeatureService featureService;

	@Autowired
	private LocaleContext locale;

	@PostConstruct
	private void initDragAndDrop() {
		// Keeps the bar unusable while features are being fetched, since every drop and restore
		// waits on a fetch callback.
		getRootNode(LockablePane.class).lockedProperty().bind(featureService.fetchingProperty());
		content.setOnDragOver(e -> {
			// Accepts any mode so both MOVE drags from shortcut buttons and drags from elsewhere
			// can be dropped.
			e.acceptTransferModes(TransferMode.ANY);
			e.consume();
		});
		content.setOnDragDropped(e -> {
			// Only drops on the bar's own background append; a drop on a separator targets the
			// separator, whose handler does the insert, so this handler must not also act.
			if(e.getTarget() != content) return;
			Dragboard db = e.getDragboard();
			featureService.getFeatures(features -> {
				Optional<? extends UIFeature> feature = features.stream().filter(f -> f.getId().equals(db.getString())).findAny();
				if(feature.isPresent()) {
					content.getChildren().add(createButtonPane(feature.get(), content.getChildren().size()));
					saveShortcuts();
				} else {
					// an existing shortcut was dragged: move it to the end
					Button btn = (Button) e.getGestureSource();
					ButtonPane btnPane = (ButtonPane) btn.getParent();
					content.getChildren().remove(btnPane);
					// Sets the order to the pane's new last index, since the size is read after
					// the removal.
					btnPane.order = content.getChildren().size();
					content.getChildren().add(btnPane);
					saveShortcuts();
				}
			});
		});
	}

	private void saveShortcuts() {
		// Casts every child to ButtonPane, so the bar must hold only panes made by
		// createButtonPane. Each saved order is the child's current index, so the list always
		// records positions 0, 1, 2 and so on.
		List<FeatureSetting> featureSettings = content.getChildren().stream().filter(n -> ((ButtonPane) n).button.getProperties().containsKey("feature")).map(n -> {
			UIFeature feature = (UIFeature) ((ButtonPane) (n)).button.getProperties().get("feature");
			int order = content.getChildren().indexOf(n);
			return new FeatureSetting(feature.getId(), order);
		}).collect(Collectors.toList());
		UiSettingService.UiSetting<ShortcutsSetting> shortcutsSetting = new UiSettingService.UiSetting<>("shortcuts-view", new ShortcutsSetting(featureSettings));
		settingsService.save(shortcutsSetting);
	}

	@PostConstruct
	private void restoreShortcuts() {
		// Each saved entry fetches features separately and inserts when its callback runs, so
		// entries may arrive out of order; each pane keeps its saved order, and the insert position
		// follows the panes already placed with a lower one.
		settingsService.restore("shortcuts-view", ShortcutsSetting.class, setting -> {
			setting.getValue().getFeatures().forEach(featureSetting -> {
				featureService.getFeatures(features -> {
					features.stream().filter(feature -> feature.getId().equals(featureSetting.getFeatureId())).findAny().ifPresent(feature -> {
						// insert after the last pane whose order is lower than the saved one
						int insertIndex = 0;
						// Example: saved orders 0, 1, 2 whose callbacks arrive as 2, 0, 1. Pane 2
						// goes to index 0. Pane 0 finds nothing lower and goes to index 0, giving
						// [0, 2]. Pane 1 finds pane 0 at index 0, goes to index 1, and gives [0,
						// 1, 2].
						for(int i = 0; i < content.getChildren().size(); i++) {
							ButtonPane bp = (ButtonPane) content.getChildren().get(i);
							if(bp.order < featureSetting.order) {
								insertIndex = i + 1;
							}
						}
						content.getChildren().add(insertIndex, createButtonPane(feature, featureSetting.order));
					});
				});
			});
		});
	}

	private HBox createButtonPane(UIFeature feature, int order) {
		Button btn = createButton(feature);
		Separator spr = createButtonSeparator();
		return new ButtonPane(btn, spr, order);
	}

	private Separator createButtonSeparator() {
		Separator s = new Separator(Orientation.VERTICAL);
		// The red border marks the drop point while a drag hovers over this separator; the exit
		// handler clears it again.
		s.setOnDragEntered(e -> {
			s.setStyle("-fx-border-color: red; -fx-border-width: 2;");
		});
		s.setOnDragExited(e -> {
			s.setStyle("-fx-border-color: transparent; -fx-border-width: 0;");
		});
		s.setOnDragDropped(e -> {
			Dragboard dragboard = e.getDragboard();
			if(dragboard.hasString()) {
				String value = dragboard.getString();
				featureService.getFeatures(features -> {
					Optional<? extends UIFeature> feature = features.stream().filter(f -> f.getId().equals(value)).findAny();
					// The separator's parent is its ButtonPane, so this index is the position just
					// before that shortcut.
					int insertIndex = content.getChildren().indexOf(s.getParent());
					if(feature.isPresent()) {
						content.getChildren().add(insertIndex, createButtonPane(feature.get(), insertIndex));
						saveShortcuts();
					} else {
						Button btn = (Button) e.getGestureSource();
						ButtonPane btnPane = (ButtonPane) btn.getParent();
						// Removing a pane that sits before the target shifts the target left by
						// one. Example: with [A, B, C], dropping A on C's separator gives
						// insertIndex 2, which becomes 1. After the removal this yields [B, A, C].
						if(content.getChildren().indexOf(btnPane) < insertIndex)
							insertIndex--;
						content.getChildren().remove(btnPane);
						content.getChildren().add(insertIndex, btnPane);
						saveShortcuts();
					}

				});
			}
		});
		return s;
	}

	private Button createButton(UIFeature feature) {
		VBox vBox = new VBox();
		// Features without their own graphic get a generic star icon.
		if(feature.getGraphic() == null) {
			vBox.getChildren().add(new FontAwesomeIconView(FontAwesomeIcon.STAR_HALF_EMPTY));
		} else {
			vBox.getChildren().add(feature.getGraphic());
		}
		Label label = new Label(feature.getLabel());
		label.setWrapText(true);
		label.getStyleClass().add("text");
		label.setTextAlignment(TextAlignment.CENTER);
		vBox.getChildren().add(label);
		vBox.setAlignment(Pos.CENTER);
		vBox.getStyleClass().add("btn-shortcut-graphic");
		vBox.setSpacing(5.0);
		vBox.setPadding(new Insets(2));
		Button btn = new Button(null, vBox);
		btn.getStyleClass().add("btn-shortcut");
		if(feature.getOnAction() != null)
			btn.setOnAction(e -> feature.getOnAction().handle(null));
		// Fires the button's action on an Enter key release as well. This does nothing when the
		// feature had no handler.
		btn.addEventFilter(KeyEvent.KEY_RELEASED, e -> {
			if(e.getCode() == KeyCode.ENTER) {
				if(btn.getOnAction() != null) {
					btn.getOnAction().handle(null);
				}
			}
		});
		// saveShortcuts recognises shortcut buttons by this property and reads the feature id from
		// it.
		btn.getProperties().put("feature", feature);
		btn.setOnDragDetected(event -> {
			Dragboard db = btn.startDragAndDrop(TransferMode.MOVE);
			ClipboardContent clipboard = new ClipboardContent();
			// Puts the button's index inside its ButtonPane on the dragboard. The separator comes
			// first, so drop handlers see a string that is matched against feature ids and
			// otherwise handled as a move.
			int nodeIndex = btn.getParent().getChildrenUnmodifiable().indexOf(btn);
			clipboard.putString(Integer.toString(nodeIndex));
			db.setContent(clipboard);
			event.consume();
		});

		MenuItem itmDelete = new MenuItem(locale.getMessage("btn.delete"));
		itmDelete.setOnAction(e -> {
			// Removes the whole ButtonPane, separator included, and then persists the shorter
			// list.
			content.getChildren().remove(btn.getParent());
			saveShortcuts();
		});
		final ContextMenu menu = new ContextMenu(itmDelete);
		btn.setContextMenu(menu);
		return btn;
	}

}
