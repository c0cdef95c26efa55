/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

/**
 * Describes one kind of document line, told apart by its discriminator.
 */
public class DLineDescriptor {

	private String discriminator;
	private String label;
	private String glyph;
	private ETableDescriptor table;
	private EFormDescriptor form;

	public String getDiscriminator() {
		return discriminator;
	}

	public void setDiscriminator(String discriminator) {
		this.discriminator = discriminator;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getGlyph() {
		return glyph;
	}

	public void setGlyph(String glyph) {
		this.glyph = glyph;
	}

	public ETableDescriptor getTable() {
		return table;
	}

	public void setTable(ETableDescriptor table) {
		this.table = table;
	}

	public EFormDescriptor getForm() {
		return form;
	}

	public void setForm(EFormDescriptor form) {
		this.form = form;
	}
}
