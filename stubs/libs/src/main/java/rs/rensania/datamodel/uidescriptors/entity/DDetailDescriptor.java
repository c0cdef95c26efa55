/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the detail of a document: its line kinds, its summary and whether it has taxes.
 */
public class DDetailDescriptor {

	private List<DLineDescriptor> lines = new ArrayList<>();
	private DSummaryDescriptor summaryDescriptor;
	/**
	 * The client only asks whether the document shows taxes, so any value the server sends is kept as is.
	 */
	private Object taxDescriptor;

	public List<DLineDescriptor> getLines() {
		return lines;
	}

	public void setLines(List<DLineDescriptor> lines) {
		this.lines = lines;
	}

	public DSummaryDescriptor getSummaryDescriptor() {
		return summaryDescriptor;
	}

	public void setSummaryDescriptor(DSummaryDescriptor summaryDescriptor) {
		this.summaryDescriptor = summaryDescriptor;
	}

	public Object getTaxDescriptor() {
		return taxDescriptor;
	}

	public void setTaxDescriptor(Object taxDescriptor) {
		this.taxDescriptor = taxDescriptor;
	}
}
