/*
 * Checks how the signed-in program reacts to events it does not cause: user status notifications
 * sent from other users' STOMP sessions, a server status set over HTTP, and the server's
 * notification WebSocket handler being stopped. The LockablePane at the scene root shows whether
 * the window is locked, and the masker pane's text tells which reason locked it. Each test closes
 * the sessions or restarts the handler it used in a finally block, so later tests find the server
 * and broker working.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Labeled;

import org.controlsfx.control.MaskerPane;
import org.junit.jupiter.api.Test;
import org.springframework.web.socket.messaging.SubProtocolWebSocketHandler;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.pezar.commons.message.UserStatusNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification.Status;
import rs.rensania.pezar.custom.LockablePane;

/**
 * Other users' sign-ins and sign-outs, the server's status and the connection to it.
 */
public class LiveStatusTest extends PezarFXTestBase {

	@Test
	public void otherUsersAreAnnouncedAndTheSameUserElsewhereSignsThisOneOut() throws Exception {
		signIn("admin", "admin123");
		OtherUser user = new OtherUser(serverUrl, "user", "user123");
		OtherUser admin = new OtherUser(serverUrl, "admin", "admin123");
		try {
			// Each notification goes through that user's own session and so carries its id as
			// sender-session.
			user.send("/topic/notifications-userstatus", new UserStatusNotification("user", Status.LOG_IN));
			waitUntil(() -> isShowingText("user signed in"));
			user.send("/topic/notifications-userstatus", new UserStatusNotification("user", Status.LOG_OUT));
			waitUntil(() -> isShowingText("user signed out"));
			// the program's own sign-in came back from the broker too, and left it signed in
			assertTrue(isShowing("#mbtn-user"));

			// A LOG_IN for admin from another session is the same user signing in elsewhere, which
			// must send this program back to the Login view.
			admin.send("/topic/notifications-userstatus", new UserStatusNotification("admin", Status.LOG_IN));
			waitUntil(() -> isShowing("#txtUsername"));
		} finally {
			user.close();
			admin.close();
		}
	}

	@Test
	public void serverStatusAndALostConnectionLockTheProgram() throws Exception {
		signIn("admin", "admin123");
		// The scene root behind the user menu button is the LockablePane that locks the whole
		// window.
		LockablePane screen = (LockablePane) lookup("#mbtn-user").query().getScene().getRoot();
		OtherUser operator = new OtherUser(serverUrl, "super", "super123");
		// A super user sets the status over HTTP; the program hears of it and locks with the busy
		// message.
		operator.request("POST", "/admin/server-status?status=BUSSY", null);
		waitUntil(() -> screen.lockedProperty().get());
		assertEquals("The server is busy. Please wait...", masker().getText());
		operator.request("POST", "/admin/server-status?status=READY", null);
		waitUntil(() -> !screen.lockedProperty().get());

		// Stopping the server's STOMP WebSocket handler cuts the program's notification
		// connection.
		SubProtocolWebSocketHandler notifications = server.getBean(SubProtocolWebSocketHandler.class);
		notifications.stop();
		try {
			waitUntil(() -> screen.lockedProperty().get());
			assertEquals("The server cannot be reached. Please wait...", masker().getText());
		} finally {
			// The handler is started again even when the lock check fails, so later tests get a
			// working server.
			notifications.start();
		}
		// the program tries again after 35 seconds
		WaitForAsyncUtils.waitFor(50, TimeUnit.SECONDS, () -> !screen.lockedProperty().get());
		assertTrue(isShowing("#mbtn-user"));
	}

	private MaskerPane masker() {
		return lookup(".masker-pane").queryAs(MaskerPane.class);
	}

	private boolean isShowingText(String text) {
		// Only Labeled nodes whose whole text equals the message match.
		return lookup((Node n) -> n instanceof Labeled && text.equals(((Labeled) n).getText())).tryQuery().isPresent();
	}
}
