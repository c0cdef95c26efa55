/*
 * Stand-in for the business server the client talks to: its error answers, JSON
 * {"error":"<short>","messages":["<text>", ...]} as the client's RestResponseErrorHandler reads them.
 */
package rs.rensania.pezar.server;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ApiException extends RuntimeException {

	private final HttpStatus status;
	private final String error;
	private final List<String> messages;

	public ApiException(HttpStatus status, String error, String... messages) {
		super(error);
		this.status = status;
		this.error = error;
		this.messages = List.of(messages);
	}

	public static ApiException notFound(String what) {
		return new ApiException(HttpStatus.NOT_FOUND, "not-found", "Not found: " + what);
	}

	public static ApiException badRequest(String... messages) {
		return new ApiException(HttpStatus.BAD_REQUEST, "validation", messages);
	}

	public static ApiException forbidden(String message) {
		return new ApiException(HttpStatus.FORBIDDEN, "forbidden", message);
	}

	@RestControllerAdvice
	static class Handler {

		@ExceptionHandler(ApiException.class)
		ResponseEntity<JsonNode> handle(ApiException e) {
			ObjectNode body = Hal.nodes.objectNode().put("error", e.error);
			e.messages.forEach(body.putArray("messages")::add);
			return ResponseEntity.status(e.status).contentType(MediaType.APPLICATION_JSON).body(body);
		}
	}
}
