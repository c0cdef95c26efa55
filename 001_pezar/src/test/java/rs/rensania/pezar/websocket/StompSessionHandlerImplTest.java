/*
 * Runs StompSessionHandlerImpl against the server's STOMP endpoint and on its own. The first case
 * connects two handlers and retries until a message from one reaches the other's subscription. It
 * then checks that a frame sent through handler.send is dropped on its return, while frames sent
 * through the destination or from the other session are delivered. The other cases check payload
 * type lookup by destination and the ws and wss endpoint URLs.
 */
package rs.rensania.pezar.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.testfx.util.WaitForAsyncUtils;

import rs.rensania.pezar.PezarFXTestBase;
import rs.rensania.pezar.commons.message.UserStatusNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification.Status;

public class StompSessionHandlerImplTest extends PezarFXTestBase {

	private static final String DESTINATION = "/topic/notifications-userstatus";

	@Test
	public void framesFromItsOwnSessionAreDropped() throws Exception {
		// serverUrl, inherited from the base class, gets ws in place of http.
		String url = serverUrl.replace("http://", "ws://") + "/socket/notifications";
		// A concurrent list is used because payloads may be added on a thread other than the
		// test's.
		List<UserStatusNotification> received = new CopyOnWriteArrayList<>();
		StompSessionHandlerImpl handler = new StompSessionHandlerImpl(url);
		StompSessionHandlerImpl.WebSocketDestination<UserStatusNotification> destination = handler.registerDestination(DESTINATION, UserStatusNotification.class);
		destination.createSubscription().onPayloadRecieved(received::add);
		StompSessionHandlerImpl other = new StompSessionHandlerImpl(url);
		WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
		client.setMessageConverter(new MappingJackson2MessageConverter());
		// The 10-second timeout makes a failed connect fail the case instead of hanging it.
		client.connect(url, handler).get(10, TimeUnit.SECONDS);
		client.connect(url, other).get(10, TimeUnit.SECONDS);
		try {
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> handler.isConnected() && other.isConnected());
			// until the subscription is in place on the broker
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> {
				// The message is resent on every try, 100 ms apart, until one arrives.
				other.send(DESTINATION, new UserStatusNotification("other", Status.ACTIVE));
				Thread.sleep(100);
				return !received.isEmpty();
			});
			// The pause lets late copies from the retry loop arrive before the clear, so they are
			// not counted below.
			WaitForAsyncUtils.sleep(300, TimeUnit.MILLISECONDS);
			received.clear();

			// the broker hands the sender-session header back with the frame
			handler.send(DESTINATION, new UserStatusNotification("own", Status.LOG_IN));
			// without the header even its own frame comes back
			destination.send(new UserStatusNotification("unmarked", Status.LOG_IN));
			other.send(DESTINATION, new UserStatusNotification("other", Status.LOG_OUT));
			WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> received.size() >= 2);
			// The extra wait gives a wrongly delivered "own" frame time to show up before the
			// assertion.
			WaitForAsyncUtils.sleep(500, TimeUnit.MILLISECONDS);
			// Sorting makes the check independent of arrival order.
			assertEquals(List.of("other", "unmarked"),
					received.stream().map(UserStatusNotification::getUsername).sorted().collect(Collectors.toList()));
		} finally {
			// Both sessions close in finally even when a wait times out.
			handler.disconnectSession();
			other.disconnectSession();
		}
	}

	@Test
	public void payloadTypeIsTheSubscribedOneElseObject() {
		StompSessionHandlerImpl handler = new StompSessionHandlerImpl("ws://localhost/socket/notifications");
		handler.registerDestination(DESTINATION, UserStatusNotification.class).createSubscription();
		handler.registerDestination("/topic/registered-only", UserStatusNotification.class);
		// Only a destination with a subscription maps to its class; one that is only registered,
		// or unknown, gives Object.
		assertEquals(UserStatusNotification.class, handler.getPayloadType(headers(DESTINATION)));
		assertEquals(Object.class, handler.getPayloadType(headers("/topic/registered-only")));
		assertEquals(Object.class, handler.getPayloadType(headers("/topic/unknown")));
		// subscribed only once connected, so there is nothing to undo
		handler.unregisterDestination(DESTINATION);
		// After unregistering, the destination falls back to Object.
		assertEquals(Object.class, handler.getPayloadType(headers(DESTINATION)));
	}

	@Test
	public void endpointsFollowTheServerScheme() {
		// http maps to ws and https to wss, the host and port are kept, and /socket/notifications
		// is appended.
		assertEquals("ws://host:8080/socket/notifications", new WebSocketEndpointPathBuilder("http://host:8080").notifications().get());
		assertEquals("wss://host/socket/notifications", new WebSocketEndpointPathBuilder("https://host").notifications().get());
	}

	private static StompHeaders headers(String destination) {
		StompHeaders headers = new StompHeaders();
		headers.setDestination(destination);
		return headers;
	}
}
