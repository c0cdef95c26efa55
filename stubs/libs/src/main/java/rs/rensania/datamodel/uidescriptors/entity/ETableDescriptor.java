/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the table of a browser, its columns in display order.
 */
public class ETableDescriptor {

	private List<ETableColumnDescriptor> columns = new ArrayList<>();

	public List<ETableColumnDescriptor> getColumns() {
		return columns;
	}

	public void setColumns(List<ETableColumnDescriptor> columns) {
		this.columns = columns;
	}

	/**
	 * One column; id is the property or attribute name (see kind), type picks the cell.
	 */
	public static class ETableColumnDescriptor {

		private String id;
		private String label;
		private String glyph;
		private String type;
		private String format;
		private EFieldKind kind;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public EFieldKind getKind() {
			return kind;
		}

		public void setKind(EFieldKind kind) {
			this.kind = kind;
		}
	}
}
