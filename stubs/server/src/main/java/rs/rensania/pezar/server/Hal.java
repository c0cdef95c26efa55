/*
 * Stand-in for the business server the client talks to: HAL bodies as Spring HATEOAS 0.25's
 * Jackson2HalModule reads them, written as plain Jackson nodes.
 */
package rs.rensania.pezar.server;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

class Hal {

	static final MediaType HAL_JSON = MediaType.parseMediaType("application/hal+json");

	static final JsonNodeFactory nodes = JsonNodeFactory.instance;

	/**
	 * Server URL as the caller reached it, e.g. http://localhost:8080.
	 */
	static String base() {
		return ServletUriComponentsBuilder.fromCurrentContextPath().build().toUriString();
	}

	static ObjectNode link(ObjectNode resource, String rel, String href) {
		resource.with("_links").putObject(rel).put("href", href);
		return resource;
	}

	static ObjectNode collection(String rel, List<ObjectNode> content, String self) {
		ObjectNode collection = nodes.objectNode();
		if (!content.isEmpty()) {
			collection.putObject("_embedded").putArray(rel).addAll(content);
		}
		return link(collection, "self", self);
	}

	/**
	 * The request's URL with its query, the page parameter replaced when page is not null.
	 */
	static String requestUrl(HttpServletRequest request, Integer page) {
		StringBuilder url = new StringBuilder(request.getRequestURL());
		String separator = "?";
		if (request.getQueryString() != null) {
			for (String param : request.getQueryString().split("&")) {
				if (page == null || !param.startsWith("page=")) {
					url.append(separator).append(param);
					separator = "&";
				}
			}
		}
		if (page != null) {
			url.append(separator).append("page=").append(page);
		}
		return url.toString();
	}

	static ResponseEntity<JsonNode> hal(JsonNode body) {
		return ResponseEntity.ok().contentType(HAL_JSON).body(body);
	}

	static ResponseEntity<JsonNode> json(JsonNode body) {
		return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(body);
	}

	/**
	 * Text of a property, "" when it is missing or null.
	 */
	static String text(JsonNode node, String field) {
		JsonNode value = node.get(field);
		return value == null || value.isNull() ? "" : value.asText();
	}
}
