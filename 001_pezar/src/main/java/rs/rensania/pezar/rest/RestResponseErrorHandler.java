/*
 * Turns client error responses into exceptions on top of Spring's DefaultResponseErrorHandler. The
 * default handler first raises the status exception. A client error that is not consumable then
 * has its body read as JSON into a RestResponseException, which is thrown in its place.
 */
package rs.rensania.pezar.rest;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpClientErrorException;

import rs.rensania.task.ExceptionHandler;

public class RestResponseErrorHandler extends DefaultResponseErrorHandler {
	
	ExceptionHandler exceptionHandler;
	
	ObjectMapper mapper = new ObjectMapper();

	/**
	 * Only 404 is consumable; such errors are rethrown unchanged and their body is not read.
	 */
	private static final List<HttpStatus> CONSUMABLE_ERRORS = Arrays.asList(HttpStatus.NOT_FOUND);
	
	public RestResponseErrorHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	
	
	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		try {
			super.handleError(response);
		} catch (HttpClientErrorException e) {
			if(!isConsumable(e)) {
				try {
					throw mapper.readValue(e.getResponseBodyAsString(), RestResponseException.class);
				} catch (JsonParseException | JsonMappingException ex) {
					throw e;
				}
				
			} else {
				throw e;
			}
		} catch (Exception e) {
			exceptionHandler.handle(e);
			throw e;
		}
	}
	
	public static boolean isConsumable(HttpClientErrorException e) {
		return CONSUMABLE_ERRORS.stream().filter(status -> e.getStatusCode() == status).findFirst().isPresent();
	}

}
