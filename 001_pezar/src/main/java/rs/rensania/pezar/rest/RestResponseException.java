/*
 * An error a server reports in its response body. It is filled from JSON through the no-argument
 * constructor and setters, and getMessage builds its text from the error and the message list.
 */
package rs.rensania.pezar.rest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RestResponseException extends RuntimeException {
	
	private static final long serialVersionUID = -1640600051240738434L;

	private String error;
	
	private List<String> messages = new ArrayList<>();
	
	public RestResponseException(String error, Throwable cause) {
		// No message of its own, so getMessage shows the error text and messages, not the cause.
		super(null, cause);
		this.error = error;
	}
	
	public RestResponseException() {
		super();
	}
	
	@Override
	public String getMessage() {
		// With the shown constructors the superclass message is null, so the text comes from the
		// fields. For example, error "Bad request" with messages [a, b] gives "Bad request a, b".
		// With no error, the text starts with the space.
		String message = StringUtils.isEmpty(super.getMessage())?"":super.getMessage();
		if(StringUtils.isEmpty(message)) {
			// get messages from attributes
			if(!StringUtils.isEmpty(getError())) {
				message = getError();
			}
			
			if(messages.size()>0) {
				message = StringUtils.join(new String[] {message, " ", StringUtils.join(messages, ", ")});
			}
		}
		return message;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public List<String> getMessages() {
		return messages;
	}

	public void setMessages(List<String> messages) {
		this.messages = messages;
	}
	
	@Override
	public String toString() {
		// A null error prints as "null", for example "null; a; b".
		return new StringBuilder(String.valueOf(error)).append("; ")
				.append(StringUtils.join(messages, "; ")).toString();
	}

}
