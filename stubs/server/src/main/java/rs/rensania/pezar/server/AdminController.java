/*
 * Stand-in for the business server the client talks to: what its operators do outside the client,
 * here as small requests that publish the server status and model changes.
 */
package rs.rensania.pezar.server;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import rs.rensania.pezar.commons.message.ModelChangedNotification;
import rs.rensania.pezar.commons.message.ServerStatusNotification;

/**
 * e.g. POST /admin/server-status?status=BUSSY, POST /admin/model-changed?residentId=alpha
 */
@RestController
@RequestMapping("/admin")
public class AdminController {

	@Autowired
	private Store store;

	@Autowired
	private SimpMessagingTemplate messaging;

	@PostMapping("/server-status")
	public ResponseEntity<Void> serverStatus(@RequestParam ServerStatusNotification.Status status) {
		messaging.convertAndSend("/topic/notifications-serverstatus", new ServerStatusNotification(status));
		return ResponseEntity.noContent().build();
	}

	/**
	 * The resident's features, browsers and forms changed: its clients rebuild their workspace.
	 */
	@PostMapping("/model-changed")
	public ResponseEntity<Void> modelChanged(@RequestParam String residentId) {
		if (store.resident(residentId) == null) {
			throw ApiException.notFound("resident " + residentId);
		}
		ModelChangedNotification notification = new ModelChangedNotification();
		notification.setResidentId(residentId);
		messaging.convertAndSend("/topic/notifications-model-changed/" + residentId, notification);
		return ResponseEntity.noContent().build();
	}
}
