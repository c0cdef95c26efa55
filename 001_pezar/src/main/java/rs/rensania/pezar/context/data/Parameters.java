package rs.rensania.pezar.context.data;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datarest.client.ResourceEntity;

/**
 * Parameters of the resident. The "parameters" resource holds the flat list of parameters, its
 * "sets" link the same parameters arranged in sets and groups for editing.
 */
public class Parameters extends ResourceEntity {

	private List<Parameter> parameters = new ArrayList<>();
	/**
	 * The same parameters as in the flat list, arranged for editing. The two lists are set
	 * separately, and nothing here keeps them in step.
	 */
	private List<ParameterSet> sets = new ArrayList<>();

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public List<ParameterSet> getSets() {
		return sets;
	}

	public void setSets(List<ParameterSet> sets) {
		this.sets = sets;
	}

	/**
	 * A set of parameter groups, shown as one button.
	 */
	public static class ParameterSet {

		private String label;
		/**
		 * Held as text, not as an icon.
		 */
		private String glyph;
		/**
		 * Starts empty, not null.
		 */
		private List<ParameterGroup> groups = new ArrayList<>();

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

		public List<ParameterGroup> getGroups() {
			return groups;
		}

		public void setGroups(List<ParameterGroup> groups) {
			this.groups = groups;
		}
	}

	/**
	 * A titled group of parameters.
	 */
	public static class ParameterGroup {

		private String label;
		/**
		 * Starts empty, not null.
		 */
		private List<Parameter> parameters = new ArrayList<>();

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public List<Parameter> getParameters() {
			return parameters;
		}

		public void setParameters(List<Parameter> parameters) {
			this.parameters = parameters;
		}
	}

	/**
	 * One parameter; the value is held as text and the descriptor's type tells how to read it.
	 */
	public static class Parameter {

		private String name;
		/**
		 * A property so that an edit field can bind to it. The value stays text whatever the
		 * descriptor's type, for example "12.5" for a number.
		 */
		private StringProperty value = new SimpleStringProperty();
		/**
		 * Tells how the text is read; it is null until set.
		 */
		private EFormFieldDescriptor descriptor;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public final StringProperty valueProperty() {
			return this.value;
		}

		public final String getValue() {
			return this.valueProperty().get();
		}

		public final void setValue(final String value) {
			this.valueProperty().set(value);
		}

		public EFormFieldDescriptor getDescriptor() {
			return descriptor;
		}

		public void setDescriptor(EFormFieldDescriptor descriptor) {
			this.descriptor = descriptor;
		}
	}

}
