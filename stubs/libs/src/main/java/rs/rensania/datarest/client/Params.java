/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.web.util.UriUtils;

/**
 * Query parameters, one value per name; setting a name again overwrites its value.
 */
public class Params {

	private final Map<String, String> params = new LinkedHashMap<>();

	public Params param(String name, String value) {
		params.put(name, value);
		return this;
	}

	public Map<String, String> asMap() {
		return params;
	}

	/**
	 * Drops the URI template part of the href and adds these parameters to its query, replacing
	 * parameters of the same name. Parameters without a value are left out.
	 */
	public String appendTo(String href) {
		String url = href.replaceAll("\\{[^}]*}", "");
		Map<String, String> query = new LinkedHashMap<>();
		int start = url.indexOf('?');
		if (start >= 0) {
			for (String pair : url.substring(start + 1).split("&"))
				if (!pair.isEmpty())
					query.put(pair.split("=", 2)[0], pair);
			url = url.substring(0, start);
		}
		params.forEach((name, value) -> {
			if (value != null)
				query.put(UriUtils.encode(name, StandardCharsets.UTF_8), UriUtils.encode(name, StandardCharsets.UTF_8) + "=" + UriUtils.encode(value, StandardCharsets.UTF_8));
		});
		return query.isEmpty() ? url : url + "?" + query.values().stream().collect(Collectors.joining("&"));
	}
}
