/*
 * Holds a title and text parsed from a "title:... text:..." description and joins them into one
 * line.
 */
package rs.rensania.pezar.factory.field.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityDescriptor {
	public static final String DESCRIPTION_REGEX = "title:(.+?) text:(.+)";
	
	private final String title;
	private final String text;

	public EntityDescriptor(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public String getTitle () {
		return title;
	}

	public String getText () {
		return text;
	}

	/**
	 * Appends the text only when it is non-empty, so Pen with Blue ink gives "Pen, Blue ink" and
	 * Pen alone gives "Pen".
	 */
	public String getInlineDescription () {
		return title + (text != null && !"".equals(text) ? ", "+text : "");
	}
	
	/**
	 * A whole-string match splits at the first " text:", e.g. "title:Pen text:Blue ink" gives Pen
	 * and Blue ink. Any other string becomes the title with empty text, and a null description
	 * throws NullPointerException.
	 */
	public static  EntityDescriptor of (String description) {
		if (description.matches(DESCRIPTION_REGEX)) {
			Matcher m = Pattern.compile(DESCRIPTION_REGEX).matcher(description);
			if (m.find()) {
				String title = m.group(1);
				String text = m.group(2);
				
				return new EntityDescriptor(title, text);
				
			} else {
				throw new IllegalArgumentException("Could not parse entity description from: "+description);
			}
		} else {
			return new EntityDescriptor(description, "");
		}
	}
}
