/*
 * Checks that Category's hashCode follows every edited value and comes back to the saved hash once
 * the value is restored.
 */
package rs.rensania.pezar.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class AbstractEntityTest {

	/**
	 * The form compares the hash of its model before and after editing to decide whether to send
	 * an update.
	 */
	@Test
	public void hashCodeChangesWithEveryEditedValueAndComesBack() {
		Category category = new Category();
		category.setCode("FOOD");
		category.setName("Food");
		category.addAttribute("color", "green");
		int saved = category.hashCode();
		assertEquals(saved, category.hashCode());

		category.setName("Meals");
		assertNotEquals(saved, category.hashCode());
		category.setName("Food");
		assertEquals(saved, category.hashCode());

		category.setDescription("Food and drinks");
		assertNotEquals(saved, category.hashCode());
		// An empty description hashes the same as one never set, so clearing the field counts as
		// no edit.
		category.setDescription("");
		assertEquals(saved, category.hashCode());

		// Attribute values are part of the hash, so changing one is seen as an edit.
		category.setAttribute("color", "red");
		assertNotEquals(saved, category.hashCode());
		category.setAttribute("color", "green");
		assertEquals(saved, category.hashCode());

		// The parent reference is hashed too.
		category.setParent("http://localhost/core/categories/1");
		assertNotEquals(saved, category.hashCode());
	}
}
