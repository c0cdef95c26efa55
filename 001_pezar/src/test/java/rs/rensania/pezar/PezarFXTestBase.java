package rs.rensania.pezar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Application;
import javafx.scene.Node;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.pezar.server.StubServer;

/**
 * Starts the stand-in server once for all UI tests, on a free port, and the program through
 * PezarFX as a user starts it, with user.home pointed at target/test-home.
 */
public abstract class PezarFXTestBase extends FxRobot {

	/**
	 * Resolved when the class loads, so user.home must already point at the test home.
	 */
	protected static final File SETTINGS = new File(System.getProperty("user.home"), ".pezar-2020/settings.xml");

	protected static ConfigurableApplicationContext server;
	protected static String serverUrl;

	private Application program;

	@BeforeAll
	public static void startServer() throws Exception {
		// BeforeAll runs for each test class; the static server starts only for the first one and
		// is shared after.
		if (server == null) {
			// Port 0 lets the server pick a free port; local.server.port gives the one it got.
			// Spring Boot runs headless unless told otherwise.
			server = new SpringApplicationBuilder(StubServer.class).headless(false).run("--server.port=0");
			serverUrl = "http://localhost:" + server.getEnvironment().getProperty("local.server.port");
		}
		// Each test class registers the primary stage the programs start on.
		FxToolkit.registerPrimaryStage();
	}

	/**
	 * Starts the program with the stand-in server saved as its current server, so it opens on the
	 * Login view; with null it starts on an empty settings file.
	 */
	protected void startProgram(String userName, String password) throws Exception {
		SETTINGS.getParentFile().mkdirs();
		// Each start begins from a known file: the written one, or none.
		Files.deleteIfExists(SETTINGS.toPath());
		if (userName != null) {
			// The password element is written only when a password is given.
			Files.writeString(SETTINGS.toPath(), "<settings><servers><server><id>1</id><name>Local</name><url>" + serverUrl
					+ "</url><locale>en</locale><userName>" + userName + "</userName>"
					+ (password != null ? "<password>" + password + "</password>" : "")
					+ "</server></servers><params><param><key>current-server</key><value>0</value></param></params></settings>");
		}
		program = FxToolkit.setupApplication(PezarFX.class);
	}

	/**
	 * Starts the program on the Login view and signs in.
	 */
	protected void signIn(String userName, String password) throws Exception {
		// The password is always typed on the Login view, never read from settings.
		startProgram(userName, null);
		waitUntil(() -> isShowing("#txtUsername"));
		clickOn("#txtPassword").write(password);
		clickOn("#btn-login");
		waitUntil(() -> isShowing("#mbtn-user"));
	}

	/**
	 * Closes the program as the user closes its window and starts it again on the settings it saved.
	 */
	protected void restartProgram() throws Exception {
		// Cleanup runs the program's stop, so it saves its settings as on a normal close.
		FxToolkit.cleanupApplication(program);
		program = FxToolkit.setupApplication(PezarFX.class);
	}

	@AfterEach
	public void stopProgram() throws Exception {
		try {
			if (program != null)
				FxToolkit.cleanupApplication(program);
		} catch (RuntimeException e) {
			// PezarFX.stop() logs out last; after a failed sign-in that throws, as the program expects.
		}
		// Cleared so a later stop does not clean up the same program twice.
		program = null;
		// Notifications may outlive the program on the shared stage and cover the next program's
		// views.
		interact(() -> new ArrayList<>(Window.getWindows()).stream().filter(w -> w instanceof PopupWindow).forEach(Window::hide));
	}

	/**
	 * A bean of the running program's Spring context.
	 */
	protected <T> T bean(Class<T> type) {
		try {
			// The program's context is a private field of PezarFX and is read by reflection.
			Field context = PezarFX.class.getDeclaredField("context");
			context.setAccessible(true);
			return ((ApplicationContext) context.get(program)).getBean(type);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the customers browser from the features tree.
	 */
	protected void openCustomers() throws Exception {
		// the tree stays locked until the resident's module has added Documents
		waitUntil(() -> lookup("Partners").tryQuery().isPresent() && lookup("Documents").tryQuery().isPresent());
		doubleClickOn("Partners");
		waitUntil(() -> lookup("Customers").tryQuery().isPresent());
		doubleClickOn("Customers");
		waitUntil(() -> isShowing("#browser-table-parties-customers"));
	}

	protected boolean isShowing(String query) {
		// Visible and attached to a scene; a node found but detached does not count.
		return lookup(query).match(Node::isVisible).tryQuery().filter(n -> n.getScene() != null).isPresent();
	}

	protected void waitUntil(BooleanSupplier condition) throws Exception {
		// the condition runs on the FX thread, so it never sees the scene half changed
		WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, () -> WaitForAsyncUtils.asyncFx(condition::getAsBoolean).get());
		// Lets the events queued by the change finish before the test goes on.
		WaitForAsyncUtils.waitForFxEvents();
	}

	protected String text(String query) {
		Node node = lookup(query).query();
		// A node that is neither field fails with a ClassCastException.
		return node instanceof PasswordField ? ((PasswordField) node).getText() : ((TextField) node).getText();
	}
}
