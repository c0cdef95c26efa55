/*
 * Checks how MessageService turns text into messages with a default LocaleContextImpl.
 */
package rs.rensania.pezar.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import rs.rensania.pezar.fxml.factory.LocaleContextImpl;

public class MessageServiceTest {

	@Test
	public void keysAfterPercentAreLookedUpAndOtherTextIsKept() {
		MessageService messages = new MessageService(new LocaleContextImpl());
		assertEquals("Working date: 17.12.2026", messages.getMessage("%msg.date-changed", "17.12.2026"));
		// Spaces after the percent sign and at the end are ignored.
		assertEquals("Working date: x", messages.getMessage("% msg.date-changed ", "x"));
		// An unknown key gives an empty string, not the key.
		assertEquals("", messages.getMessage("%no.such-key"));
		// Text without a leading percent sign comes back unchanged, and null stays null.
		assertEquals("Shortcuts", messages.getMessage("Shortcuts"));
		assertNull(messages.getMessage(null));
	}
}
