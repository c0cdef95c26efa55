/*
 * Parses a reference of the form lookup[repository/discriminator] into its three parts and rejoins
 * the last two as a path.
 */
package rs.rensania.pezar.factory.field.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceDescriptor {
	
	/**
	 * find() is used, so the reference may sit inside longer text. The repository ends at the
	 * first slash, so doc[a/b/c] gives repository a and discriminator b/c.
	 */
	private static final String FORMAT = "(\\w+)\\[(.+?)/(.+?)\\]";
	
	/* i.e 'inv[inventories/archive]' */
	private final String lookup;
	private final String repository;
	private final String discriminator;

	private ReferenceDescriptor(String lookup, String repository, String discriminator) {
		this.lookup = lookup;
		this.repository = repository;
		this.discriminator = discriminator;
	}

	public String getLookup () {
		return lookup;
	}

	public String getRepository () {
		return repository;
	}

	public String getDiscriminator () {
		return discriminator;
	}
	
	/**
	 * For example, doc[items/books] gives items/books.
	 */
	public String getRepoDiscriminated () {
		return getRepository()+"/"+getDiscriminator();
	}
	
	/**
	 * Throws IllegalArgumentException when no word followed by a bracketed part containing a slash
	 * is found.
	 */
	public static ReferenceDescriptor of (String format) {
		Matcher m = Pattern.compile(FORMAT).matcher(format);
		
		if (m.find()) {
			String lookup = m.group(1);
			String repo = m.group(2);
			String discriminator = m.group(3);
			
			return new ReferenceDescriptor(lookup, repo, discriminator);
			
		} else {
			throw new IllegalArgumentException("Bad reference format: "+format);
		}
	}

	@Override
	public String toString() {
		return "ReferenceDescriptor [lookup=" + lookup + ", repository=" + repository + ", discriminator="
				+ discriminator + "]";
	}
}
