/*
 * Reads the signed-in admin resident's parameters through ParameterService's typed getters and
 * checks their defaults. The service is taken from the running program and polled until its map
 * has loaded. For a missing name, a getter without a default gives its type's neutral value: null
 * for strings, 0 for integers, BigDecimal.ZERO for decimals and false for booleans.
 */
package rs.rensania.pezar.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import rs.rensania.pezar.PezarFXTestBase;

public class ParameterServiceTest extends PezarFXTestBase {

	@Test
	public void typedGettersReadTheResidentsParametersOrGiveTheDefault() throws Exception {
		signIn("admin", "admin123");
		ParameterService parameters = bean(ParameterService.class);
		waitUntil(() -> parameters.getParameterMap() != null);

		assertEquals("100200300", parameters.getString("company.taxId", "x"));
		assertNull(parameters.getString("no.such"));
		assertEquals("x", parameters.getString("no.such", "x"));

		assertEquals(2, parameters.getInteger("price.decimals", 9));
		assertEquals(2, parameters.getInt("price.decimals"));
		assertEquals(0, parameters.getInteger("no.such"));
		assertEquals(9, parameters.getInt("no.such", 9));

		assertEquals(new BigDecimal("5.00"), parameters.getDecimal("stock.minimum", BigDecimal.ONE));
		assertEquals(BigDecimal.ZERO, parameters.getDecimal("no.such"));
		assertEquals(BigDecimal.ONE, parameters.getDecimal("no.such", BigDecimal.ONE));
		// A null default is rejected with IllegalArgumentException, even for a name that exists.
		assertThrows(IllegalArgumentException.class, () -> parameters.getDecimal("stock.minimum", null));

		// The stored false wins over a true default.
		assertFalse(parameters.getBoolean("price.taxIncluded", true));
		assertFalse(parameters.getBoolean("no.such"));
		assertTrue(parameters.getBoolean("no.such", true));

		// The map holds each value as its descriptor's type reads it.
		assertEquals("100200300", parameters.getParameterMap().get("company.taxId"));
		// Integer parameters come back as Integer objects, so they equal a boxed int.
		assertEquals(2, parameters.getParameterMap().get("price.decimals"));
		assertEquals(new BigDecimal("5.00"), parameters.getParameterMap().get("stock.minimum"));
		assertEquals(false, parameters.getParameterMap().get("price.taxIncluded"));
	}
}
