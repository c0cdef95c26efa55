package rs.rensania.pezar.fxml.factory.resources;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * One bundle holding the keys of several bundles; nothing is read until load() is called.
 */
public class CombinedResourceBundle extends ResourceBundle {

	private final List<ResourceBundle> bundles;
	private final Map<String, Object> values = new HashMap<>();

	public CombinedResourceBundle(List<ResourceBundle> bundles) {
		this.bundles = bundles;
	}

	public void load() {
		// Cleared first, so calling load again picks up changed bundles and drops keys that are
		// gone.
		values.clear();
		// An earlier bundle wins on a duplicate key: the resident's bundle comes first, module bundles only add keys.
		bundles.forEach(bundle -> bundle.keySet().forEach(key -> values.putIfAbsent(key, bundle.getObject(key))));
	}

	@Override
	protected Object handleGetObject(String key) {
		// A key found in no bundle gives null here. ResourceBundle then asks the parent, and
		// getString throws MissingResourceException if no bundle has the key.
		return values.get(key);
	}

	@Override
	public Enumeration<String> getKeys() {
		return Collections.enumeration(values.keySet());
	}

}
