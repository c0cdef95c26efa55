/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes an entity form: its fields and the groups they are shown in.
 */
public class EFormDescriptor {

	/**
	 * "discriminator" or "discriminator/variation".
	 */
	private String formId;
	private String label;
	private String labelAlternate;
	private String glyph;
	private boolean recursive;
	private List<EFormFieldDescriptor> fields = new ArrayList<>();
	private List<EFormGroupDescriptor> groups = new ArrayList<>();

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabelAlternate() {
		return labelAlternate;
	}

	public void setLabelAlternate(String labelAlternate) {
		this.labelAlternate = labelAlternate;
	}

	public String getGlyph() {
		return glyph;
	}

	public void setGlyph(String glyph) {
		this.glyph = glyph;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public List<EFormFieldDescriptor> getFields() {
		return fields;
	}

	public void setFields(List<EFormFieldDescriptor> fields) {
		this.fields = fields;
	}

	public List<EFormGroupDescriptor> getGroups() {
		return groups;
	}

	public void setGroups(List<EFormGroupDescriptor> groups) {
		this.groups = groups;
	}

	/**
	 * One field of a form. The type ("string", "option", "integer", "decimal", "percent", "date",
	 * "boolean", "lookup", "reference") picks the control, format and validationPattern refine it.
	 */
	public static class EFormFieldDescriptor {

		private String fieldId;
		private String label;
		private String glyph;
		private String type;
		private String format;
		private boolean required;
		private String validationPattern;
		private List<EFieldValueDescriptor> values;
		private ELookupDescriptor lookup;
		private String groupId;
		private int order;
		/**
		 * A field the descriptor does not mark otherwise stays editable when an entity is updated.
		 */
		private boolean updatable = true;

		public EFormFieldDescriptor() {
		}

		public String getFieldId() {
			return fieldId;
		}

		public void setFieldId(String fieldId) {
			this.fieldId = fieldId;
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

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public String getValidationPattern() {
			return validationPattern;
		}

		public void setValidationPattern(String validationPattern) {
			this.validationPattern = validationPattern;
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

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		public boolean isUpdatable() {
			return updatable;
		}

		public void setUpdatable(boolean updatable) {
			this.updatable = updatable;
		}
	}

	/**
	 * A group of form fields, shown as one titled pane.
	 */
	public static class EFormGroupDescriptor {

		private String groupId;
		private String label;
		private String glyph;
		private boolean expanded;

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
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

		public boolean isExpanded() {
			return expanded;
		}

		public void setExpanded(boolean expanded) {
			this.expanded = expanded;
		}
	}

	/**
	 * The lookup list a "lookup" field takes its values from (also used by search fields).
	 */
	public static class ELookupDescriptor {

		private String discriminator;

		public String getDiscriminator() {
			return discriminator;
		}

		public void setDiscriminator(String discriminator) {
			this.discriminator = discriminator;
		}
	}
}
