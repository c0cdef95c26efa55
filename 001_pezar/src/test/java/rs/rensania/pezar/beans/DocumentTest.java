/*
 * Checks how Document finds its summary sums by name.
 */
package rs.rensania.pezar.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DocumentTest {

	@Test
	public void sumsAreFoundByNameFirstMatchWinsAndAnUnknownNameThrows() {
		Document document = new Document();
		DocumentSum base = new DocumentSum("base", new BigDecimal("30.00"));
		// Two sums share the name base, and both lookups must return the first one in the list.
		document.setSummary(new ArrayList<>(List.of(base, new DocumentSum("tax", new BigDecimal("6.00")),
				new DocumentSum("base", new BigDecimal("1")))));

		assertEquals(new BigDecimal("30.00"), document.getSum("base"));
		assertSame(base, document.findSum("base"));
		// findSum returns the held object itself, so setting its value changes what getSum reads
		// afterwards.
		document.findSum("tax").setValue(new BigDecimal("7.50"));
		assertEquals(new BigDecimal("7.50"), document.getSum("tax"));
		// A name with no sum throws IllegalArgumentException from either lookup instead of giving
		// null.
		assertThrows(IllegalArgumentException.class, () -> document.getSum("total"));
		assertThrows(IllegalArgumentException.class, () -> document.findSum("total"));
	}
}
