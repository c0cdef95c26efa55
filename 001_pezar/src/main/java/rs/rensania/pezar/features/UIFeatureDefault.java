/*
 * Mutable UIFeature implementation filled by its constructor or setters. The graphic is kept as a
 * supplier and invoked only when requested.
 */
package rs.rensania.pezar.features;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.event.EventHandler;
import javafx.scene.Node;

import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.features.event.UIEvent;

public class UIFeatureDefault implements UIFeature {
	
	private String id;
	private String label;
	private Supplier<Node> graphic;
	/**
	 * Starts empty and is returned directly by getChildren, which is how the builder adds built
	 * child features.
	 */
	private List<UIFeature> children = new ArrayList<>();
	private EventHandler<UIEvent> eventHandler;

	private String parentId;
	
	public UIFeatureDefault () {}
	
	public UIFeatureDefault(String id, String label, String parentId, Supplier<Node> graphic) {
		this.id = id;
		this.label = label;
		this.parentId = parentId;
		this.graphic = graphic;
	}

	@Override
	public String getId () {
		return id;
	}
	
	public void setId (String id) {
		this.id = id;
	}
	
	@Override
	public String getLabel () {
		return label;
	}
	
	public void setLabel (String label) {
		this.label = label;
	}

	@Override
	public Node getGraphic () {
		// Calls the supplier on every request. The FontAwesomeIcon supplier set below constructs a
		// fresh view each time, which lets one feature's graphic appear in several places, since a
		// JavaFX Node can have only one parent.
		return graphic != null ? graphic.get() : null;
	}
	
	public void setGraphic (Supplier<Node> graphic) {
		this.graphic = graphic;
	}
	
	public void setGlyph (String code) {
		setGraphic(() -> GlyphFactory.createGlyph(code));
	}
	
	public void setGlyph (FontAwesomeIcon icon) {
		setGraphic(() -> new FontAwesomeIconView(icon));
	}
	
	@Override
	public List<UIFeature> getChildren() {
		return children;
	}
	
	@Override
	public EventHandler<UIEvent> getOnAction () {
		return eventHandler;
	}
	
	public void setOnAction (EventHandler<UIEvent> eventHandler) {
		this.eventHandler = eventHandler;
	}
	
	@Override
	public String getParentId () {
		return parentId;
	}
	
	public void setParentId (String parentId) {
		this.parentId = parentId;
	}
	
	@Override
	public String toString () {
		// Produces, for example, UIFeatureDefault[ id: files, parenId: null ] for a root feature.
		return getClass().getSimpleName()+String.format("[ id: %s, parenId: %s ]", getId(), getParentId());
	}

}
