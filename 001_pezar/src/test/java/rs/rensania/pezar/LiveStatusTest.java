package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Labeled;

import org.controlsfx.control.MaskerPane;
import org.junit.jupiter.api.Test;
import org.springframework.web.socket.messaging.SubProtocolWebSocketHandler;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.pezar.commons.message.UserStatusNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification.Status;

/**
 * Job 29: other users' sign-ins and sign-outs, the server's status and the connection to it.
 */
public class LiveStatusTest extends PezarFXTestBase {

	@Test
	public void otherUsersAreAnnouncedAndTheSameUserElsewhereSignsThisOneOut() throws Exception {
		signIn("admin", "admin123");
		OtherUser user = new OtherUser(serverUrl, "user", "user123");
		OtherUser admin = new OtherUser(serverUrl, "admin", "admin123");
		try {
			user.send("/topic/notifications-userstatus", new UserStatusNotification("user", Status.LOG_IN));
			waitUntil(() -> isShowingText("user signed in"));
			user.send("/topic/notifications-userstatus", new UserStatusNotification("user", Status.LOG_OUT));
			waitUntil(() -> isShowingText("user signed out"));
			// the program's own sign-in came back from the broker too, and left it signed in
			assertTrue(isShowing("#mbtn-user"));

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
		OtherUser operator = new OtherUser(serverUrl, "super", "super123");
		operator.request("POST", "/admin/server-status?status=BUSSY", null);
		waitUntil(() -> masker().isPresent());
		assertEquals("The server is busy. Please wait...", masker().get().getText());
		operator.request("POST", "/admin/server-status?status=READY", null);
		waitUntil(() -> masker().isEmpty());

		SubProtocolWebSocketHandler notifications = server.getBean(SubProtocolWebSocketHandler.class);
		notifications.stop();
		try {
			waitUntil(() -> masker().isPresent());
			assertEquals("The server cannot be reached. Please wait...", masker().get().getText());
		} finally {
			notifications.start();
		}
		// the program tries again after 35 seconds
		WaitForAsyncUtils.waitFor(50, TimeUnit.SECONDS, () -> masker().isEmpty());
		assertTrue(isShowing("#mbtn-user"));
	}

	private Optional<MaskerPane> masker() {
		return lookup(".masker-pane").tryQuery().map(MaskerPane.class::cast);
	}

	private boolean isShowingText(String text) {
		return lookup((Node n) -> n instanceof Labeled && text.equals(((Labeled) n).getText())).tryQuery().isPresent();
	}
}
