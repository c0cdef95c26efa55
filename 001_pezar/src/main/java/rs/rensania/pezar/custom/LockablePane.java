/*
 * Stacks content layers and can cover them all with a busy overlay that also swallows every key
 * event. Pushing a node disables every layer beneath it, and removing one re-enables whatever is
 * then on top. Before each push or removal, the focused node is stored in the front layer's
 * properties under "focused" and is restored when that layer returns to the top. Accelerators
 * follow the pushed node and are refreshed after a removal.
 */
package rs.rensania.pezar.custom;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

import org.controlsfx.control.MaskerPane;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.pezar.context.AcceleratorService;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.task.UIAccessor;

public class LockablePane extends StackPane implements UIAccessor {

	private static final Logger logger = LoggerFactory.getLogger(LockablePane.class);

	private MaskerPane maskerPane = new MaskerPane();
	private BooleanProperty locked = new SimpleBooleanProperty(false);
	/**
	 * Counts lock transitions: the overlay appears when this reaches 1 and goes away when it
	 * returns to 0. A property listener fires only on a real change, so repeated lock() calls
	 * without unlock() count once.
	 */
	private int lockCount = 0;

	private AcceleratorService acceleratorService;

	private FocusService focusService;

	public LockablePane(Node content, AcceleratorService acceleratorService, FocusService focusService) {
		super(content);
		this.acceleratorService = acceleratorService;
		this.focusService = focusService;

		handleLocking();
	}

	public LockablePane(AcceleratorService acceleratorService, FocusService focusService) {
		this.acceleratorService = acceleratorService;
		this.focusService = focusService;

		handleLocking();
	}

	/**
	 * Scans from the last child, which StackPane draws on top, and skips the overlay; for children
	 * [content, dialog, overlay] it returns dialog.
	 */
	public Optional<Node> getFrontLayer() {
		if (getChildren().size() == 0) {
			return Optional.empty();
		}

		Node node = null;
		for (int i = getChildren().size() - 1; i >= 0 && node == null; i--) {
			if (getChildren().get(i) != maskerPane) {
				node = getChildren().get(i);
			}
		}
		return Optional.ofNullable(node);
	}

	private void handleLocking() {

		// One handler instance, so the unlock branch can remove the same object it added.
		EventHandler<KeyEvent> blockKeyInput = e -> {
			e.consume();
			logger.debug("Blocked key input: " + e);
		};

		locked.addListener((observable, oldValue, newValue) -> {
			if (newValue && !getChildren().contains(maskerPane)) {
				if (++lockCount == 1) {
					if (getChildren().size() > 0) {
						// get() cannot fail here: the overlay is not yet a child, so any child
						// present is a front layer.
						logger.debug("lock UI - " + getFrontLayer().get());
					}
					getChildren().add(maskerPane);
					addEventFilter(KeyEvent.ANY, blockKeyInput);
				}
			} else if (!newValue && --lockCount == 0) {
				getChildren().remove(maskerPane);

				// With the overlay gone, any remaining child is a front layer, so get() finds one.
				if (getChildren().size() > 0) {
					logger.debug("unlock UI - " + getFrontLayer().get());
				}
				removeEventFilter(KeyEvent.ANY, blockKeyInput);
			}
		});
	}

	public void lock(String message) {
		// The text is set before locking, so the overlay already shows the message when it
		// appears.
		maskerPane.setText(message);
		setLocked(true);
	}

	public void lock() {
		setLocked(true);
	}

	public void unlock() {
		setLocked(false);
	}

	public void setMessage(String message) {
		maskerPane.setText(message);
	}

	public final BooleanProperty lockedProperty() {
		return locked;
	}

	public void setLocked(boolean locked) {
		lockedProperty().set(locked);
	}

	protected MaskerPane getMaskerPane() {
		return maskerPane;
	}

	public void addNodeOnTop(Node node, boolean restoreFocus) {
		// Stores the focus of the layer about to be covered, so removing the new node later can
		// restore it.
		saveFrontLayerFocus();

		// A node that is already a child is neither moved nor re-added; only accelerators and
		// focus are updated.
		if (!getChildren().contains(node)) {
			// add new node on the stack
			disableAllLayers();
			getChildren().add(node);
		}

		acceleratorService.set(node);
		handleFrontLayerFocus(restoreFocus);
	}

	public void addNodeOnTop(Node node) {
		addNodeOnTop(node, true);
	}

	public void removeNode(Node node) {
		// The entry saved here belongs to the node being removed and leaves with it. The new front
		// layer gets the focus stored when it was covered, or the focus service picks one.
		saveFrontLayerFocus();

		getChildren().remove(node);
		enableFrontLayer();

		handleFrontLayerFocus(true);
		acceleratorService.refresh();
	}

	public void popNode() {
		getFrontLayer().ifPresent(this::removeNode);
	}

	private void disableAllLayers() {
		// The overlay is excluded, so its enabled state is never changed.
		getChildren().stream()
			.filter(n -> !n.isDisable() && n != maskerPane)
			.forEach(n -> n.setDisable(true));
	}

	private void enableFrontLayer() {
		getFrontLayer().ifPresent(frontLayer -> frontLayer.setDisable(false));
	}

	private void handleFrontLayerFocus(boolean restoreFocus) {
		getFrontLayer().ifPresent(frontLayer -> {
			Node focused = (Node)frontLayer.getProperties().get("focused");
			// The entry is removed in every case, so a stored focus is restored at most once.
			frontLayer.getProperties().remove("focused");
			if (focused != null && restoreFocus) {
				// restore the focus saved for the front layer
				Platform.runLater(() -> focused.requestFocus());
			} else {
				// nothing to restore - let the focus service choose within the front layer
				focusService.setFocus(frontLayer);
			}
		});
	}

	private void saveFrontLayerFocus() {
		getFrontLayer().ifPresent(frontLayer -> frontLayer.getProperties().put("focused", focusService.getFocusedNode()));
	}

	@Override
	public void lockUI() {
		lock();
	}

	@Override
	public void unlockUI() {
		unlock();
	}

}
