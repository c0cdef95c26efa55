/*
 * Drags features from the tree into the shortcuts dock, then checks moving, deleting, running and
 * keeping them per user across a restart. A listener on the server's Spring context records the
 * user name of every PUT to the shortcuts-view account resource. The test uses that record to wait
 * until all saves have arrived before it restarts. The helpers read the dock from the FlowPane
 * with id content. Each child there is an HBox with a separator first and, for a shortcut, its
 * button second. A button's label is the second child of its VBox graphic.
 */
package rs.rensania.pezar.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.web.context.support.ServletRequestHandledEvent;
import org.testfx.matcher.control.LabeledMatchers;

import rs.rensania.pezar.PezarFXTestBase;

public class ShortcutsTest extends PezarFXTestBase {

	/**
	 * Static and copy-on-write, because server threads add to it while the test thread reads it.
	 */
	private static final List<String> saves = new CopyOnWriteArrayList<>();

	@BeforeAll
	public static void recordSaves() {
		server.addApplicationListener((ApplicationListener<ApplicationEvent>) event -> {
			// Keeps only PUTs to the shortcuts-view resource and stores the name of the user who
			// made each one.
			if (event instanceof ServletRequestHandledEvent && ((ServletRequestHandledEvent) event).getMethod().equals("PUT")
					&& ((ServletRequestHandledEvent) event).getRequestUrl().equals("/account/ui/shortcuts-view")) {
				saves.add(((ServletRequestHandledEvent) event).getUserName());
			}
		});
	}

	@Test
	public void shortcutsAreDraggedMovedRemovedRunAndKeptPerUser() throws Exception {
		signIn("user", "user123");
		// a drop before the module's features arrive would be handled again when they do
		waitUntil(() -> lookup(".tree-cell").match(LabeledMatchers.hasText("Documents")).tryQuery().isPresent());
		// Right arrow expands Catalog so its features get tree cells.
		clickOn(cell("Catalog")).type(KeyCode.RIGHT);
		// Dropping on the free right end of the dock appends the shortcut.
		drag(cell("Categories")).dropTo(freePlace());
		waitUntil(() -> shortcuts().equals(List.of("Categories")));
		drag(cell("Services")).dropTo(freePlace());
		waitUntil(() -> shortcuts().equals(List.of("Categories", "Services")));

		// onto the separator in front of Categories; the dock shows only the top of the buttons
		drag(top(shortcut("Services"))).dropTo(top(shortcut("Categories").getParent().getChildrenUnmodifiable().get(0)));
		waitUntil(() -> shortcuts().equals(List.of("Services", "Categories")));
		// Deletes through the shortcut's context menu.
		rightClickOn(top(shortcut("Categories"))).clickOn("Delete [F8]");
		waitUntil(() -> shortcuts().equals(List.of("Services")));

		// Clicking a shortcut opens its feature's browser, and Back returns to the workspace.
		clickOn(top(shortcut("Services")));
		waitUntil(() -> isShowing("#browser-table-items-services"));
		clickOn("#btn-back");

		// the module's features come back after the tree's, around Services
		clickOn(cell("Documents")).type(KeyCode.RIGHT);
		// Dropping on the separator in front of Services inserts before it.
		drag(cell("Invoices in progress")).dropTo(top(shortcut("Services").getParent().getChildrenUnmodifiable().get(0)));
		waitUntil(() -> shortcuts().equals(List.of("Invoices in progress", "Services")));
		drag(cell("Finished invoices")).dropTo(freePlace());
		waitUntil(() -> shortcuts().equals(List.of("Invoices in progress", "Services", "Finished invoices")));

		// Six saves, one for each change: four drops, the move and the delete.
		waitUntil(() -> saves.size() == 6);
		// signed in again in a new program: a log out and in within one program would replay the
		// earlier drops when the module's features arrive again
		restartProgram();
		waitUntil(() -> isShowing("#txtUsername"));
		clickOn("#txtPassword").write("user123");
		clickOn("#btn-login");
		waitUntil(() -> isShowing("#mbtn-user") && shortcuts().equals(List.of("Invoices in progress", "Services", "Finished invoices")));
	}

	private Labeled cell(String text) {
		// Tree cell showing the text; the query fails when there is none.
		return lookup(".tree-cell").match(LabeledMatchers.hasText(text)).queryLabeled();
	}

	private FlowPane pane() {
		return lookup((Node n) -> n instanceof FlowPane && "content".equals(n.getId())).query();
	}

	/**
	 * A point of the shortcuts pane right of its buttons.
	 */
	private javafx.geometry.Point2D freePlace() {
		// 20 pixels in from the right edge and 10 down from the top, in screen coordinates for the
		// robot.
		javafx.geometry.Bounds bounds = pane().localToScreen(pane().getBoundsInLocal());
		return new javafx.geometry.Point2D(bounds.getMaxX() - 20, bounds.getMinY() + 10);
	}

	private static javafx.geometry.Point2D top(Node node) {
		// Screen point centred across the node and 8 pixels below its top edge.
		javafx.geometry.Bounds bounds = node.localToScreen(node.getBoundsInLocal());
		return new javafx.geometry.Point2D(bounds.getCenterX(), bounds.getMinY() + 8);
	}

	private Button shortcut(String label) {
		// The dock button whose label matches, assuming every dock child is an HBox with the
		// button second; throws when none matches.
		return pane().getChildren().stream().map(p -> (Button) ((HBox) p).getChildren().get(1))
				.filter(b -> label.equals(text(b))).findFirst().orElseThrow();
	}

	private List<String> shortcuts() {
		// Labels of the dock buttons in order, skipping HBoxes whose second child is not a Button;
		// gives an empty list while the pane is absent, so waits can poll it.
		return lookup((Node n) -> n instanceof FlowPane && "content".equals(n.getId())).tryQuery()
				.map(pane -> ((FlowPane) pane).getChildren().stream().filter(p -> ((HBox) p).getChildren().get(1) instanceof Button)
						.map(p -> text((Button) ((HBox) p).getChildren().get(1))).collect(Collectors.toList()))
				.orElse(List.of());
	}

	private static String text(Button button) {
		// The shown text is not the button's own text but the second label in its VBox graphic.
		return ((Label) ((VBox) button.getGraphic()).getChildren().get(1)).getText();
	}
}
