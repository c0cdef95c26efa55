/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.ELookupDescriptor;

/**
 * Describes the search form of a browser.
 */
public class ESearchDescriptor {

	private List<ESearchFieldDescriptor> fields = new ArrayList<>();

	public List<ESearchFieldDescriptor> getFields() {
		return fields;
	}

	public void setFields(List<ESearchFieldDescriptor> fields) {
		this.fields = fields;
	}

	/**
	 * One search field; kind tells whether fieldId names a property or an attribute.
	 */
	public static class ESearchFieldDescriptor {

		private EFieldKind kind;
		private String fieldId;
		private String type;
		private String label;
		private String glyph;
		private String format;
		private List<EFieldValueDescriptor> values;
		private ELookupDescriptor lookup;

		public EFieldKind getKind() {
			return kind;
		}

		public void setKind(EFieldKind kind) {
			this.kind = kind;
		}

		public String getFieldId() {
			return fieldId;
		}

		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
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

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public List<EFieldValueDescriptor> getValues() {
			return values;
		}

		public void setValues(List<EFieldValueDescriptor> values) {
			this.values = values;
		}

		public ELookupDescriptor getLookup() {
			return lookup;
		}

		public void setLookup(ELookupDescriptor lookup) {
			this.lookup = lookup;
		}
	}
}
