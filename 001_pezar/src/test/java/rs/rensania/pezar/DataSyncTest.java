/*
 * Drives one customer through changes made outside the program while it shows the customers
 * browser: an OtherUser session creates, edits and deletes the record over HTTP. A counter on the
 * customers repository's REFRESH events measures reloads: one after the outside edit, and still
 * one after the program saves through its own form. The self path taken from the create response
 * ties the later GET, PUT and DELETE to the same record.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.scene.Node;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.pezar.beans.AbstractEntity;

/**
 * Another user's saves and deletes reach the open browser; the program's own save is
 * applied once.
 */
public class DataSyncTest extends PezarFXTestBase {

	@Test
	public void otherUsersChangesReachTheOpenBrowser() throws Exception {
		OtherUser other = new OtherUser(serverUrl, "super", "super123");
		JsonNode created = other.request("POST", "/core/parties?db=alpha", Map.of("discriminator", "customers", "variation", "",
				"code", "SYNC1", "description", "Sync customer", "attributes", List.of(Map.of("name", "city", "value", "Nis"))));
		// The self link is absolute, so cutting off the server URL's length leaves a path that
		// request can append to serverUrl again; the db query is added again on each later call.
		String self = created.at("/_links/self/href").asText().substring(serverUrl.length());

		signIn("admin", "admin123");
		openCustomers();
		// Waiting for the attribute value means the browser has loaded the created customer before
		// the counter is attached, so that first load is not counted.
		waitUntil(() -> isShowingText("Nis"));
		AtomicInteger refreshes = new AtomicInteger();
		// The filter is added inside interact, on the FX thread, and counts every REFRESH event
		// for the parties/customers repository from here on.
		interact(() -> bean(RepositoryFXContext.class).findRepositoryFX("parties/customers").get()
				.addEventFilter(RepositoryFXEvent.REFRESH, e -> refreshes.incrementAndGet()));

		// The PUT sends back the whole fetched entity with only the first attribute's value
		// replaced, so every other field stays as the server had it.
		ObjectNode changed = (ObjectNode) other.request("GET", self + "?db=alpha", null);
		((ObjectNode) changed.get("attributes").get(0)).put("value", "Kragujevac");
		other.request("PUT", self + "?db=alpha", changed);
		waitUntil(() -> isShowingText("Kragujevac"));
		assertEquals(1, refreshes.get());

		clickOn("SYNC1").push(KeyCode.F2);
		// the form focuses its first control itself
		waitUntil(() -> lookup(".form-container #description").tryQuery().filter(Node::isFocused).isPresent());
		clickOn(".form-container #city").push(KeyCode.CONTROL, KeyCode.A).write("Subotica");
		clickOn(".form-container #btn-save");
		waitUntil(() -> !isShowing(".form-container") && isShowingText("Subotica"));
		// The pause gives any echo of the program's own save time to arrive; the count must still
		// be 1, so that save caused no second reload.
		WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
		assertEquals(1, refreshes.get());

		other.request("DELETE", self + "?db=alpha", null);
		TreeTableView<AbstractEntity> table = lookup("#browser-table-parties-customers").query();
		// The delete is seen when no root row of the table carries the code SYNC1 any longer.
		waitUntil(() -> table.getRoot().getChildren().stream().noneMatch(row -> "SYNC1".equals(row.getValue().getCode())));
	}

	private boolean isShowingText(String text) {
		return lookup(text).tryQuery().isPresent();
	}
}
