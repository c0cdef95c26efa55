package rs.rensania.pezar;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * What another user's client does while the program under test runs: requests to the stand-in
 * server with that user's token, and STOMP messages from its own session.
 */
class OtherUser {

	/**
	 * One mapper writes request bodies and reads responses and tokens.
	 */
	static final ObjectMapper JSON = new ObjectMapper();

	private final HttpClient http = HttpClient.newHttpClient();
	private final String serverUrl;
	private final String token;
	private StompSession session;

	OtherUser(String serverUrl, String userName, String password) throws Exception {
		this.serverUrl = serverUrl;
		// The password is URL-encoded so characters like & or = stay within one form value. The
		// user name goes in as it is.
		String form = "grant_type=password&username=" + userName + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8);
		HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(serverUrl + "/oauth/token"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
		// With no access_token in the response, get returns null and the constructor fails with a
		// NullPointerException.
		token = JSON.readTree(response.body()).get("access_token").asText();
	}

	/**
	 * Sends the body (if any) as JSON to the server path and answers the JSON body, or null.
	 */
	JsonNode request(String method, String path, Object body) throws Exception {
		// A null body sends none, as the GET and DELETE calls and the bodiless POSTs need.
		HttpRequest.BodyPublisher publisher = body == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body));
		HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(serverUrl + path))
				.header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
				.method(method, publisher).build(), HttpResponse.BodyHandlers.ofString());
		// Any status from 300 up fails the test with the server's answer. HttpClient follows no
		// redirects by default, so those count as failures too.
		if (response.statusCode() >= 300) {
			throw new IllegalStateException(method + " " + path + ": " + response.statusCode() + " " + response.body());
		}
		// An empty answer, as after a DELETE, gives null.
		return response.body().isEmpty() ? null : JSON.readTree(response.body());
	}

	/**
	 * Sends the payload from this user's own STOMP session, as a client does, with its
	 * sender-session header.
	 */
	void send(String destination, Object payload) throws Exception {
		// The STOMP session opens on the first send and is reused after.
		if (session == null) {
			WebSocketStompClient client = new WebSocketStompClient(new StandardWebSocketClient());
			client.setMessageConverter(new MappingJackson2MessageConverter());
			session = client.connect(serverUrl.replace("http://", "ws://") + "/socket/notifications", new StompSessionHandlerAdapter() {
			}).get(10, TimeUnit.SECONDS);
		}
		StompHeaders headers = new StompHeaders();
		headers.setDestination(destination);
		headers.add("sender-session", session.getSessionId());
		session.send(headers, payload);
	}

	void close() {
		// Nothing to close if this user never sent a message.
		if (session != null) {
			session.disconnect();
		}
	}
}
