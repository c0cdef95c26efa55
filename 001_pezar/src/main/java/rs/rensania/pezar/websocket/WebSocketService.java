/*
 * Connects the client to the server's notification endpoint over STOMP with JSON conversion.
 * Incoming server-status and user-status messages become event-bus posts and UI commands. connect
 * replaces any earlier handler and registers both topics with their consumers before connecting,
 * so the subscriptions are issued once the session opens. When the connection is lost, the UI is
 * locked and a reconnect with the same handler is scheduled; that reconnect resubscribes both
 * topics and unlocks the UI. Outgoing user-status messages are sent only while connected.
 */
package rs.rensania.pezar.websocket;

import com.google.common.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import javafx.geometry.Pos;
import javafx.util.Duration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.web.socket.client.WebSocketClient;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

import rs.rensania.pezar.commands.ShowNotification;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.commons.message.ServerStatusNotification;
import rs.rensania.pezar.commons.message.UserStatusNotification;

public class WebSocketService {
	
	@Autowired
	private UICommands uiCommands;
	
	@Autowired
	private EventBus eventBus;
	
	private WebSocketStompClient stompClient;
	
	private StompSessionHandlerImpl notificationHandler;
	
	public WebSocketService() {
	   WebSocketClient client = new StandardWebSocketClient();
	   this.stompClient = new WebSocketStompClient(client);
	   this.stompClient.setMessageConverter(new MappingJackson2MessageConverter());
	}
	
	public void connect(String serverUrl, Runnable onConnected) {
		// Disconnects the old session so that a repeated connect does not leave it open alongside
		// the new handler.
		if(notificationHandler != null) {
			notificationHandler.disconnectSession();
		}
		
		WebSocketEndpointPathBuilder endPointPathBuilder = new WebSocketEndpointPathBuilder(serverUrl);
		notificationHandler = new StompSessionHandlerImpl(endPointPathBuilder.notifications().get());
		notificationHandler
			.registerDestination("/topic/notifications-serverstatus", ServerStatusNotification.class)
			.createSubscription()
				.onPayloadRecieved(notif->{
					eventBus.post(notif);
					// READY unlocks the UI and BUSSY locks it with a message key; other statuses
					// only reach the event bus.
					switch(notif.getStatus()) {
					case READY: 
						uiCommands.unLockUI().execute();
						break;
					case BUSSY: 
						uiCommands.lockUI().withMessage("%msg.server.busy").execute();
						break;
					default:
						break;
					}
				});
		notificationHandler
			.registerDestination("/topic/notifications-userstatus", UserStatusNotification.class)
			.createSubscription()
				.onPayloadRecieved(notif->{
					eventBus.post(notif);
					ShowNotification command = uiCommands.showNotification()
						.withDuration(Duration.seconds(4))
						.withGlyph("f007")
						.withPosition(Pos.BOTTOM_RIGHT);
					switch (notif.getStatus()) {
					case LOG_IN: 
						command.withText("%msg.user.logged-in", notif.getUsername());
						break;
					case LOG_OUT:
						command.withText("%msg.user.logged-out", notif.getUsername());
						break;
					case ACTIVE:
						command.withText("%msg.user.available", notif.getUsername());
						break;
					// An unmatched status leaves the text unset, but the notification is still
					// shown.
					default:
						break;
					}
					command.execute();
				});

		notificationHandler.setOnConnected(onConnected);
		notificationHandler.setOnConnectionLost(()->{
			uiCommands.lockUI().withMessage("%msg.server.offline").execute();
			// retry the connection after a delay and unlock the UI once it is back
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's thread after 35 s (1000 * 35 ms). Replacing onConnected
					// means the caller's original callback is not repeated on reconnect, and the
					// reused handler resubscribes both topics in afterConnected.
					notificationHandler.setOnConnected(()->{
						uiCommands.unLockUI().execute();
					});
					stompClient.connect(endPointPathBuilder.notifications().get(), notificationHandler);
				}
			}, 1000 * 35);
		});
		
		stompClient.connect(endPointPathBuilder.notifications().get(), notificationHandler);
		
	}
	
	
	public void disconnectSessions() {
		if(notificationHandler != null) {
			notificationHandler.disconnectSession();
		}
	}
	
	public void sendUserStatus(UserStatusNotification notification) {
		// Dropped silently when not connected. The handler adds the sender-session header, so this
		// client ignores the broker's echo of the message on its own subscription.
		if(notificationHandler != null && notificationHandler.isConnected()) {
			notificationHandler.send("/topic/notifications-userstatus", notification);
		}
	}
	
	public void sendUserStatus(String userName, UserStatusNotification.Status status) {
		if(notificationHandler != null && notificationHandler.isConnected()) {
			notificationHandler.send("/topic/notifications-userstatus", new UserStatusNotification(userName, status));
		}
	}
	
	public StompSessionHandlerImpl getNotificationHandler() {
		return notificationHandler;
	}

	

}
