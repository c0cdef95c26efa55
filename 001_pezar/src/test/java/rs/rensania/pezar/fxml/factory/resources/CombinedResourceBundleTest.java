/*
 * Combines two property bundles into a CombinedResourceBundle and checks lookups after load. On a
 * duplicate key the first bundle's value wins, keys found only in a later bundle are added, and an
 * unknown key throws MissingResourceException, as ResourceBundle.getString does.
 */
package rs.rensania.pezar.fxml.factory.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

import org.junit.jupiter.api.Test;

public class CombinedResourceBundleTest {

	@Test
	public void residentBundleWinsAndModulesAddKeys() throws Exception {
		CombinedResourceBundle bundle = new CombinedResourceBundle(List.of(
				new PropertyResourceBundle(new StringReader("btn.save=Save\nlbl.calendar=Calendar")),
				new PropertyResourceBundle(new StringReader("btn.save=Store\nlbl.documents=Documents"))));
		bundle.load();
		assertEquals("Save", bundle.getString("btn.save"));
		assertEquals("Documents", bundle.getString("lbl.documents"));
		assertThrows(MissingResourceException.class, () -> bundle.getString("lbl.unknown"));
	}
}
