/*
 * Drives start-up through the UI with TestFX: adding a server and signing in, a saved server that
 * cannot be reached, a refused password, a remembered sign-in across a restart, and logging out.
 * Each test starts the program through the inherited helpers. Screens appear asynchronously, so
 * each test waits on node lookups by id before it asserts. The server address comes from the
 * shared serverUrl field, which one test swaps and must put back. The SETTINGS file is read back
 * to check what the program kept.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;

import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

public class StartTest extends PezarFXTestBase {

	@Test
	public void newUserAddsTheServerAndSignsIn() throws Exception {
		// With both arguments null the program is expected to open on the servers list, which the
		// next wait checks.
		startProgram(null, null);
		waitUntil(() -> isShowing("#listServers"));
		clickOn("#txtName").write("Local");
		clickOn("#txtUrl").write(serverUrl);
		clickOn("#txtLocale").write("en");
		clickOn("#btn-save");
		clickOn("#btnConnect");
		waitUntil(() -> isShowing("#txtUsername"));
		// By the time the login view shows, the saved server URL must already be written to the
		// settings file.
		assertTrue(Files.readString(SETTINGS.toPath()).contains(serverUrl));

		// Logging in with empty fields must only show the message label and stay on the login
		// view.
		clickOn("#btn-login");
		assertTrue(lookup("#lblMessage").queryAs(Label.class).isVisible());
		clickOn("#txtUsername").write("super");
		clickOn("#txtPassword").write("super123");
		clickOn("#btn-login");
		waitUntil(() -> isShowing("#mbtn-user"));
		assertEquals("super", lookup("#mbtn-user").queryAs(MenuButton.class).getText());
		// A signed-in workspace has at least one top-level feature in the tree.
		assertTrue(lookup("#treeView").queryAs(TreeView.class).getRoot().getChildren().size() > 0);
	}

	@Test
	public void unreachableSavedServerShowsWhyOverTheServersView() throws Exception {
		// The reachable URL is kept so finally can put it back for the tests that follow, which
		// read the same field.
		String reachable = serverUrl;
		// Binding port 0 takes a free port, and closing the socket at the end of the try leaves a
		// port nothing listens on, so connecting is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			serverUrl = "http://localhost:" + closed.getLocalPort();
		}
		try {
			startProgram("super", null);
		} finally {
			serverUrl = reachable;
		}
		// Waits for the servers list and for some label whose text carries the refusal reason,
		// shown above the list.
		waitUntil(() -> isShowing("#listServers") && lookup(".label")
				.match((Label label) -> label.getText() != null && label.getText().contains("Connection refused")).tryQuery().isPresent());
		// Escape closes the message, after which the list becomes enabled and must still hold the
		// one saved server.
		push(KeyCode.ESCAPE);
		waitUntil(() -> !lookup("#listServers").query().isDisabled());
		assertEquals(1, lookup("#listServers").queryListView().getItems().size());
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		startProgram("super", null);
		waitUntil(() -> isShowing("#txtUsername"));
		clickOn("#txtPassword").write("wrong");
		clickOn("#btn-login");
		waitUntil(() -> lookup("#lblMessage").queryAs(Label.class).isVisible());
		assertTrue(isShowing("#txtUsername"));
	}

	@Test
	public void rememberedUserSignsInOnRestartInTheSavedWindow() throws Exception {
		startProgram("user", null);
		waitUntil(() -> isShowing("#txtUsername"));
		clickOn("#txtPassword").write("user123");
		// Remember me is what makes the password be kept in the settings, as checked after the
		// restart.
		clickOn("#cbRememberMe");
		clickOn("#btn-login");
		waitUntil(() -> isShowing("#mbtn-user"));
		Stage stage = FxToolkit.toolkitContext().getRegisteredStage();
		// The stage is resized on the FX thread through interact, so the restart can show whether
		// the window size was kept.
		interact(() -> {
			stage.setWidth(1100);
			stage.setHeight(700);
		});

		restartProgram();
		String settings = Files.readString(SETTINGS.toPath());
		assertTrue(settings.contains(serverUrl) && settings.contains("<password>user123</password>"));
		waitUntil(() -> isShowing("#mbtn-user"));
		assertEquals("user", lookup("#mbtn-user").queryAs(MenuButton.class).getText());
		// The stage object taken before the restart is read again, and its size must match what
		// was set before.
		assertEquals(1100, stage.getWidth());
		assertEquals(700, stage.getHeight());
	}

	@Test
	public void logOutReturnsToLogin() throws Exception {
		signIn("admin", "admin123");
		clickOn("#mbtn-user").clickOn("#mitm-logout");
		waitUntil(() -> isShowing("#txtUsername"));
	}
}
