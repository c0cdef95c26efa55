/*
 * Stand-in for the maker's rs.rensania.datamodel.uidescriptors library (not served by any registry):
 * only the members the client calls, bound from the server's descriptor JSON.
 */
package rs.rensania.datamodel.uidescriptors.features;

import java.util.List;

/**
 * A node of the features tree.
 */
public class UIFeatureDescriptor {

	/**
	 * For a BROWSER the id is a reference such as "lookup[repository/discriminator]".
	 */
	private String featureId;
	private String label;
	private String glyph;
	private UIFeatureType type;
	private List<UIFeatureDescriptor> children;

	public String getFeatureId() {
		return featureId;
	}

	public void setFeatureId(String featureId) {
		this.featureId = featureId;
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

	public UIFeatureType getType() {
		return type;
	}

	public void setType(UIFeatureType type) {
		this.type = type;
	}

	public List<UIFeatureDescriptor> getChildren() {
		return children;
	}

	public void setChildren(List<UIFeatureDescriptor> children) {
		this.children = children;
	}
}
