/*
 * Builds a tree of UIFeature objects through fluent calls. createChild opens a builder linked to
 * its parent, add attaches that child and returns the parent, and build turns the builder and
 * every added descendant into UIFeatureDefault instances. Labels starting with % are resolved
 * through the shared locale context at build time.
 */
package rs.rensania.pezar.features;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javafx.event.EventHandler;
import javafx.scene.Node;

import rs.rensania.fxml.LocaleContext;
import rs.rensania.pezar.factory.GlyphFactory;
import rs.rensania.pezar.features.event.UIEvent;

public class UIFeatureBuilder {
	
	private String id;
	private String label;
	private Supplier<Node> graphic;
	private EventHandler<UIEvent> eventHandler;
	
	/**
	 * Filled only by a child's add(), so a child that is created but never added is left out of
	 * build().
	 */
	private List<UIFeatureBuilder> children;
	private UIFeatureBuilder parent;
	private LocaleContext localeCtx;

	
	public UIFeatureBuilder (LocaleContext localeCtx) {
		this.localeCtx = localeCtx;
	}
	
	public UIFeatureBuilder withId (String id) {
		this.id = id;
		return this;
	}
	
	public UIFeatureBuilder withLabel (String label) {
		this.label = label;
		return this;
	}
	
	public UIFeatureBuilder withGraphic (Supplier<Node> graphic) {
		this.graphic = graphic;
		return this;
	}
	
	public UIFeatureBuilder withGlyph (String code) {
		this.graphic = () -> GlyphFactory.createGlyph(code);
		return this;
	}
	
	UIFeatureBuilder withGlyph (FontAwesomeIcon icon) {
		this.graphic = () -> new FontAwesomeIconView(icon);
		return this;
	}
	
	public UIFeatureBuilder withAction (EventHandler<UIEvent> action) {
		this.eventHandler = action;
		return this;
	}
	
	private UIFeatureBuilder withParent (UIFeatureBuilder parent) {
		this.parent = parent;
		return this;
	}
	
	public UIFeatureBuilder createChild () {
		return new UIFeatureBuilder(localeCtx).withParent(this);
	}
	
	/**
	 * Throws when called on a root builder. Calling it twice on the same child adds that child
	 * twice.
	 */
	public UIFeatureBuilder add () {
		if (parent == null)
			throw new RuntimeException("Can't call 'add()' on builder that doesn't have parent");
		
		if (parent.children == null) {
			parent.children = new ArrayList<>();
		}
		
		parent.children.add(this);
		return parent;
	}
	
	/**
	 * For example, label %menu.file is looked up with key menu.file, and a null label throws
	 * NullPointerException. The parent id is read from the parent builder when build runs, and
	 * children are built depth-first in the order they were added.
	 */
	public UIFeature build () {
		UIFeatureDefault feature = new UIFeatureDefault(
				id,
				label.startsWith("%") ? localeCtx.getMessage(label.substring(1)) : label,
				parent != null ? parent.id : null,
				graphic
			);
		
		feature.setOnAction(eventHandler);
		
		if (children != null) {
			children.forEach(c -> {
				feature.getChildren().add(c.build());
			});
		}
		
		return feature;
	}
	
}
