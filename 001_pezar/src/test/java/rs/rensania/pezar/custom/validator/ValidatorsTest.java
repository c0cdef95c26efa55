/*
 * Runs the Validators chain and RequiredValidator through jidefx validation calls. The helper
 * wraps a value in a ValidationObject and counts only a VALIDATION_OK result as a pass. One case
 * shows that the chain stops at its first failing step, and the other that regex steps accept
 * empty text while the required check rejects empty and null.
 */
package rs.rensania.pezar.custom.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationObject;

public class ValidatorsTest {

	private static boolean passes(jidefx.scene.control.validation.Validator validator, Object value) {
		// Any event type other than VALIDATION_OK, such as a warning or an error, counts as a
		// failure.
		return validator.call(new ValidationObject(null, null, value)).getEventType().equals(ValidationEvent.VALIDATION_OK);
	}

	@Test
	public void chainStopsAtTheFirstError() {
		AtomicInteger laterCalls = new AtomicInteger();
		Validators validators = new Validators().numeric().custom(o -> {
			laterCalls.incrementAndGet();
			return ValidationEvent.OK;
		});
		assertFalse(passes(validators, "12a"));
		// "12a" fails the numeric step, so the custom step never runs and the counter stays 0.
		// "12" passes, so the custom step runs once.
		assertEquals(0, laterCalls.get());
		assertTrue(passes(validators, "12"));
		assertEquals(1, laterCalls.get());
	}

	@Test
	public void regexPassesEmptyTextWhileRequiredRejectsIt() {
		assertTrue(passes(new Validators().email(), ""));
		assertTrue(passes(new Validators().email(), "ana.b@mail.example.com"));
		assertFalse(passes(new Validators().email(), "ana@"));
		assertFalse(passes(new Validators().userName(), "ana b"));
		assertFalse(passes(new Validators().alphaNumeric(), "ab_1"));
		assertTrue(passes(new Validators().word(), "ab_1"));
		assertFalse(passes(new RequiredValidator(), ""));
		assertFalse(passes(new RequiredValidator(), null));
		// A single space counts as present, so the required check does not trim its input.
		assertTrue(passes(new RequiredValidator(), " "));
	}
}
