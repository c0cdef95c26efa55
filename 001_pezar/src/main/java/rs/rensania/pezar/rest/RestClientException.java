/*
 * Wraps a client-side HTTP error so its status code carries over. getCause returns the original
 * exception, and a consumed flag set by the caller travels with it.
 */
package rs.rensania.pezar.rest;

import org.springframework.web.client.HttpClientErrorException;

/**
 * A specific implementation of HttpClientErrorException that stores original exception in this.cause
 * field.
 */
public class RestClientException extends HttpClientErrorException {

	private static final long serialVersionUID = -2606238611547394751L;
	
	private HttpClientErrorException cause;
	
	private boolean consumed;

	public RestClientException(HttpClientErrorException cause, boolean consumed) {
		super(cause.getStatusCode());
		this.cause = cause;
		this.consumed = consumed;
	}

	@Override
	public synchronized Throwable getCause() {
		return cause;
	}

	
	/**
	 * Reports only the flag given at construction; nothing in this class changes it.
	 */
	public boolean isConsumed() {
		return consumed;
	}

}
