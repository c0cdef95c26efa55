/*
 * Wraps one STOMP session for a JavaFX client. Destinations are registered by name with a payload
 * class, and each destination may hold one subscription with one consumer. Incoming frames are
 * routed by destination to that consumer on the JavaFX application thread. Subscriptions created
 * before the session exists wait until afterConnected, which also reissues them when a reconnect
 * reuses this handler. The subscription's payload class drives deserialization through
 * getPayloadType, and outgoing messages carry the session id so their echo can be dropped.
 */
package rs.rensania.pezar.websocket;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandler;

public class StompSessionHandlerImpl implements StompSessionHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(StompSessionHandlerImpl.class);
	
	private Map<String, WebSocketDestination<?>> destinations = new HashMap<>();
	private StompSession session; 
	private Object url;
	private Runnable onConnected;
	private Runnable onConnectionLost;
	
	public StompSessionHandlerImpl(String url) {
		this.url = url;
	}

	@Override
	public void handleFrame(
			StompHeaders headers,
			Object payload) {
		// messages sent by this session are echoed back by the broker and ignored here
		if(headers.containsKey("sender-session") && headers.get("sender-session").get(0).equals(session.getSessionId())) {
			logger.debug("Dropping own message: " + payload);
			return;
		}
		// Delivery needs the destination, its subscription and a consumer; a miss at any of these
		// levels only logs, and the payload is discarded.
		if(destinations.containsKey(headers.getDestination())) {
			destinations.get(headers.getDestination()).subscription.ifPresent(s ->{
				s.consumer.ifPresent(c->{
					logger.debug("Message accepted: " + payload + " Headers: " + headers);
					// Posted to the JavaFX application thread, so consumers may update UI nodes
					// directly.
					Platform.runLater(()->c.accept(payload));
				});
				if(!s.consumer.isPresent())
					logger.debug("Message received, but rejected. Reason: No consumer found");
			});
			if(!destinations.get(headers.getDestination()).subscription.isPresent())
				logger.debug("Message received, but rejected. Reason: No subscription found");
		} else {
			logger.debug("Message received, but rejected. Reason: Destination not registered '{}'", headers.getDestination());
		}
	}
	
	@Override
	public Type getPayloadType(StompHeaders headers) {
		// Spring asks for the target type before converting the payload; a registered destination
		// with a subscription yields its payload class, and anything else gets Object.class.
		WebSocketDestination<?> destination = destinations.get(headers.getDestination());
		if(destination != null && destination.subscription.isPresent()) {
			return destination.subscription.get().payloadClass;
		} else {
			logger.error("Can't deserialize message. Unknown type. Headers: " + headers.toString());
			return Object.class;
		}
	}

	@Override
	public void handleTransportError(StompSession session, Throwable exception) {
		logger.error("Message transport error", exception);
		// Transport errors count as a lost connection, and the callback runs on the JavaFX thread.
		if(onConnectionLost != null)
			Platform.runLater(()->onConnectionLost.run());
	}

	@Override
	public void handleException(StompSession session, StompCommand command, StompHeaders headers, byte[] payload,
			Throwable exception) {
		logger.error("WebSocket exception", exception);
	}

	@Override
	public void afterConnected(StompSession session, StompHeaders connectedHeaders) {
		logger.info("WebSocket connection established: {}", url);
		// Stored before subscribing, because doSubscribe reads the session from this field.
		this.session = session;
		// Destinations without a subscription are skipped inside doSubscribe.
		destinations.entrySet().forEach(e->e.getValue().doSubscribe());
		if(onConnected != null)
			Platform.runLater(()->onConnected.run());
	}
	
	public void disconnectSession() {
		if(this.session != null && this.session.isConnected()) {
			this.session.disconnect();
			logger.info("WebSocket session disconnected: " + url);
		}
	}
	
	public boolean isConnected() {
		return session != null && session.isConnected();
	}

	/**
	 * Requires a stored session, so callers must check isConnected first, as WebSocketService
	 * does.
	 */
	public void send(String destination, Object payload) {
		final StompHeaders headers = new StompHeaders();
		headers.setDestination(destination);
		headers.add("sender-session", session.getSessionId());
		logger.debug("Sending message: " + payload + " Headers: " + headers);
		session.send(headers, payload);
	}
	
	
	/**
	 * Reusing a name replaces the earlier destination in the map without unsubscribing it.
	 */
	public <T> WebSocketDestination<T> registerDestination(String dest, Class<T> payloadClass) {
		WebSocketDestination<T> destination = new WebSocketDestination<>(dest, payloadClass);
		destinations.put(dest, destination);
		return destination;
	}
	
	public void unregisterDestination(String dest) {
		if(destinations.containsKey(dest)) {
			WebSocketDestination<?> destination = destinations.get(dest);
			// Unsubscribes before removing, so the broker stops sending frames for this
			// destination.
			destination.subscription.ifPresent(s->s.unSubscribe());
			destinations.remove(dest);
		}
	}

	public class WebSocketDestination<S> {
		
		private String value;
		
		private Optional<WebSocketSubscription> subscription = Optional.empty();
		
		private Class<S> payloadClass;
		
		private WebSocketDestination(String value, Class<S> payloadClass) {
			this.value = value;
			this.payloadClass = payloadClass;
		}
		
		public WebSocketSubscription createSubscription() {
			// Each call replaces the previous subscription; while not connected, subscribing is
			// left to afterConnected.
			subscription = Optional.of(new WebSocketSubscription(payloadClass));
			if(session != null && session.isConnected()) {
				doSubscribe();
			}
			return subscription.get();
		}
		
		public void send(S object) {
			// Goes through the session directly, so unlike the outer send it adds no
			// sender-session header and needs a stored session.
			session.send(value, object);
		}
		
		private void doSubscribe() {
			subscription.ifPresent(s->{
				// Frames come back to the enclosing handler, and the returned handle is kept for
				// unSubscribe.
				s.stompSubscription = session.subscribe(value, StompSessionHandlerImpl.this);
				logger.info("Subscribed to destination: {}", value);
			});
		}
		
		public Optional<WebSocketSubscription> getSubscription() {
			return subscription;
		}

		public class WebSocketSubscription {
			
			/**
			 * Raw type because handleFrame hands over the converted payload as Object.
			 */
			private Optional<Consumer> consumer = Optional.empty();
			
			private Class<S> payloadClass;
			
			private StompSession.Subscription stompSubscription;
			
			WebSocketSubscription(Class<S> payloadClass) {
				this.payloadClass = payloadClass;
			}
			
			public void onPayloadRecieved(Consumer<S> consumer) {
				this.consumer = Optional.of(consumer);
			}
			
			public void unSubscribe() {
				// Nothing to undo if doSubscribe never ran, since stompSubscription stays null until then.
				if(stompSubscription == null)
					return;
				stompSubscription.unsubscribe();
				logger.info("Unsubscribed from destination: {}", WebSocketDestination.this.value);
			}
			
		}

		
		public class WebSocketTransport {
			
		}
		
	}
	
	
	public void setOnConnected(Runnable run) {
		onConnected = run;
	}
	
	public void setOnConnectionLost(Runnable run) {
		onConnectionLost = run;
	}

	

	
	
}
