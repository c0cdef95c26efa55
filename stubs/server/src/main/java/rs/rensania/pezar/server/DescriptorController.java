/*
 * Stand-in for the business server the client talks to: the UI descriptors (feature tree, entity
 * browsers and document details) the client builds its views from, read from resources/server/ui.
 */
package rs.rensania.pezar.server;

import java.util.Iterator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;


@RestController
@RequestMapping("/ui-descriptors")
public class DescriptorController {

	@Autowired
	private Store store;

	/**
	 * The feature tree without the browsers of repositories the user has no permission for (and the
	 * groups left empty by that).
	 */
	@GetMapping("/features")
	public ResponseEntity<JsonNode> features(@RequestParam(required = false) String db, @RequestAttribute("user") ObjectNode user) {
		String resident = store.resident(user, db);
		ObjectNode root = store.features.deepCopy();
		prune(root, user, resident);
		return Hal.json(root);
	}

	private void prune(JsonNode feature, ObjectNode user, String resident) {
		for (Iterator<JsonNode> children = feature.path("children").elements(); children.hasNext();) {
			JsonNode child = children.next();
			prune(child, user, resident);
			String id = Hal.text(child, "featureId");
			boolean browser = "BROWSER".equals(Hal.text(child, "type"));
			if (browser && Store.NONE.equals(store.authority(user, resident, id.substring(id.indexOf('[') + 1, id.indexOf('/'))))
					|| !browser && child.has("children") && child.get("children").isEmpty()) {
				children.remove();
			}
		}
	}

	/**
	 * The browser of a repository when only its name is given (the inventory picker asks for
	 * "inventories").
	 */
	@GetMapping("/browsers/{repository}")
	public ResponseEntity<JsonNode> browser(@PathVariable String repository) {
		for (JsonNode browser : store.browsers) {
			if (Hal.text(browser, "repository").equals(repository)) {
				return Hal.json(browser);
			}
		}
		throw ApiException.notFound("browser " + repository);
	}

	@GetMapping("/browsers/{repository}/{discriminator}")
	public ResponseEntity<JsonNode> browser(@PathVariable String repository, @PathVariable String discriminator) {
		JsonNode browser = store.browsers.get(repository + "/" + discriminator);
		if (browser == null) {
			throw ApiException.notFound("browser " + repository + "/" + discriminator);
		}
		return Hal.json(browser);
	}

	/**
	 * The lines, summary and taxes of a document browser.
	 */
	@GetMapping("/browsers/{repository}/{discriminator}/details")
	public ResponseEntity<JsonNode> details(@PathVariable String repository, @PathVariable String discriminator) {
		JsonNode details = store.details.get(repository + "/" + discriminator);
		if (details == null) {
			throw ApiException.notFound("details " + repository + "/" + discriminator);
		}
		return Hal.json(details);
	}
}
