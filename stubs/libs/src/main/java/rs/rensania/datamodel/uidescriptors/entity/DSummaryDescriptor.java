/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the sums of a document: those of each line kind and those of the whole document.
 */
public class DSummaryDescriptor {

	private String label;
	private List<ESumDescriptor> sumList = new ArrayList<>();
	private List<DSummaryLineDescriptor> lines = new ArrayList<>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<ESumDescriptor> getSumList() {
		return sumList;
	}

	public void setSumList(List<ESumDescriptor> sumList) {
		this.sumList = sumList;
	}

	public List<DSummaryLineDescriptor> getLines() {
		return lines;
	}

	public void setLines(List<DSummaryLineDescriptor> lines) {
		this.lines = lines;
	}

	/**
	 * A named sum; value is a SpEL template such as "#{...}".
	 */
	public static class ESumDescriptor {

		private String name;
		private String label;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * The sums of the lines with the given discriminator.
	 */
	public static class DSummaryLineDescriptor {

		private String discriminator;
		private String label;
		private List<ESumDescriptor> sumList = new ArrayList<>();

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

		public List<ESumDescriptor> getSumList() {
			return sumList;
		}

		public void setSumList(List<ESumDescriptor> sumList) {
			this.sumList = sumList;
		}
	}
}
