/*
 * Runs one sign-in and one customer through the keyboard alone: Enter moves from user name to
 * password, F12 signs in, F2 edits and F3 adds from the browser, and Escape closes a form or goes
 * back. Focus checks after each step show which control the program put first, and a handler on
 * Back counts that Escape on the browser goes back exactly once.
 */
package rs.rensania.pezar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.event.ActionEvent;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

/**
 * The keys shown on the front layer's buttons, Enter as Tab, Esc and F2 from a table, the
 * first control of a new layer focused.
 */
public class KeyboardTest extends PezarFXTestBase {

	@Test
	public void theFrontLayersKeysRunItsButtons() throws Exception {
		// The customer is created over HTTP before the program starts, so the browser has a row to
		// select.
		new OtherUser(serverUrl, "admin", "admin123").request("POST", "/core/parties?db=alpha",
				Map.of("discriminator", "customers", "variation", "", "code", "KEYS1", "description", "Keyboard customer", "attributes", List.of()));
		// With no password saved, the program opens on the Login view with the user name filled
		// in.
		startProgram("admin", null);
		waitUntil(() -> isFocused("#txtUsername"));
		// Enter in the user name field moves focus to the password field, as Tab would.
		push(KeyCode.ENTER);
		waitUntil(() -> isFocused("#txtPassword"));
		write("admin123").push(KeyCode.F12);
		waitUntil(() -> isShowing("#mbtn-user"));

		openCustomers();
		waitUntil(() -> lookup("KEYS1").tryQuery().isPresent());
		clickOn("KEYS1").push(KeyCode.F2);
		waitUntil(() -> isFocused(".form-container #description"));
		// New [F3] is on the browser under the form: it does nothing now
		push(KeyCode.F3);
		WaitForAsyncUtils.sleep(500, TimeUnit.MILLISECONDS);
		// The form still holds KEYS1, so F3 opened no new, empty form.
		assertEquals("KEYS1", lookup(".form-container #code").queryAs(TextField.class).getText());
		push(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing(".form-container"));

		clickOn("KEYS1").push(KeyCode.F3);
		waitUntil(() -> isFocused(".form-container #code"));
		push(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing(".form-container"));

		AtomicInteger backs = new AtomicInteger();
		// The handler counts every Back action, however it was fired.
		lookup("#btn-back").query().addEventHandler(ActionEvent.ACTION, e -> backs.incrementAndGet());
		clickOn("KEYS1").push(KeyCode.ESCAPE);
		waitUntil(() -> !isShowing("#browser-table-parties-customers"));
		// The pause lets a second Back, if one were fired, arrive before the count is checked.
		WaitForAsyncUtils.sleep(500, TimeUnit.MILLISECONDS);
		assertEquals(1, backs.get());
		assertTrue(isShowing("#treeView"));
	}

	private boolean isFocused(String query) {
		return lookup(query).tryQuery().filter(n -> n.isFocused()).isPresent();
	}
}
