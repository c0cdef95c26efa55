/*
 * Provides the shared state of server entities as JavaFX string properties: discriminator,
 * variation, code, description and parent, plus a child count and a list of named attributes. The
 * attribute helpers find an attribute by name, and the first match wins when names repeat.
 * hashCode walks every field of the runtime class and its superclasses, so fields that subclasses
 * add are hashed too. getFormId and parseId derive keys from the discriminator, variation and self
 * link.
 */
package rs.rensania.pezar.beans;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Optional;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.lang3.reflect.FieldUtils;

import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.pezar.beans.annotations.RestReference;

/**
 * Foundation of persistent entities in the system. 
 */
public class AbstractEntity extends ResourceEntity {

	private StringProperty discriminator = new SimpleStringProperty("");
	private StringProperty variation = new SimpleStringProperty("");
	private StringProperty code = new SimpleStringProperty("");
	private StringProperty description = new SimpleStringProperty("");
	
	@RestReference
	private StringProperty parent = new SimpleStringProperty("");
	
	/**
	 * A plain int rather than a property, so UI bindings cannot observe it.
	 */
	private int childCount = 0;
	
	// Attributes
	private ArrayList<ItemAttribute> attributes = new ArrayList<>();
	
	public AbstractEntity() {

	}

	
	public final StringProperty discriminatorProperty() {
		return this.discriminator;
	}
	
	public final String getDiscriminator() {
		return this.discriminatorProperty().get();
	}
	
	public final void setDiscriminator(final String discriminator) {
		this.discriminatorProperty().set(discriminator);
	}
	
	public final StringProperty variationProperty() {
		return this.variation;
	}
	
	public final String getVariation() {
		return this.variationProperty().get();
	}
	
	public final void setVariation(final String variation) {
		this.variationProperty().set(variation);
	}
	
	

	public final StringProperty codeProperty() {
		return this.code;
	}

	public final String getCode() {
		return this.codeProperty().get();
	}

	public final void setCode(final String code) {
		this.codeProperty().set(code);
	}

	/**
	 * Subclasses may override this pair; getAttribute and setAttribute read through the getter, so
	 * they use the overriding list.
	 */
	public ArrayList<ItemAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(ArrayList<ItemAttribute> attributes) {
		this.attributes = attributes;
	}

	public final StringProperty descriptionProperty() {
		return this.description;
	}

	public final String getDescription() {
		return this.descriptionProperty().get();
	}

	public final void setDescription(final String description) {
		this.descriptionProperty().set(description);
	}
	
	public final StringProperty parentProperty() {
		return this.parent;
	}
	
	public final String getParent() {
		return this.parentProperty().get();
	}
	
	public final void setParent(final String parent) {
		this.parentProperty().set(parent);
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
	

	/**
	 * Returns "!error" when no attribute has the name, so callers get a string instead of null.
	 */
	public String getAttribute(String name) {
		return getAttributes().stream().filter(a -> a.getName().equals(name)).findFirst().map(ItemAttribute::getValue).orElse("!error");
	}

	/**
	 * Does nothing when the name is absent. A null value is stored as null; anything else is
	 * stored through toString, so 5 becomes "5".
	 */
	public void setAttribute(String name, Object value) {
		getAttributes().stream().filter(a -> a.getName().equals(name)).findFirst().ifPresent(a -> {
			a.setValue(value!=null?value.toString():null);
		});
	}
	
	/**
	 * Updates the first attribute with this name, or appends a new one, so repeated calls with one
	 * name keep a single entry.
	 */
	public void addAttribute(String name, String value) {
		Optional<ItemAttribute> attribute = getAttributes().stream().filter(a -> a.getName().equals(name)).findFirst();
		if(attribute.isPresent()) {
			attribute.get().setValue(value);
		} else {
			attributes.add(new ItemAttribute(name, value));
		}
	}
	
    /**
     * The code property's hash is mixed in first. Then each field's contribution is mixed in
     * order: a Property gives its value's hash, any other field its own hash, and null gives 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        
        Field[] fields = FieldUtils.getAllFields(this.getClass());
		for(int i=0; i < fields.length; i++) {
			final Field field = fields[i];
        	field.setAccessible(true);
			try {
				var value = field.get(this);
				if(value instanceof Property) {
					@SuppressWarnings("unchecked")
					var prop = (Property<Object>) value;
			        result = prime * result + ((prop != null && prop.getValue()!=null)?prop.getValue().hashCode() : 0);		        
				} else {
			        result = prime * result + ((value == null) ? 0 : value.hashCode());
			    }
			} catch (Exception e) {
				// A field that cannot be read is reported and skipped, so hashing still finishes.
				e.printStackTrace();
			}
        	// Access is restored after each read, including after a failed one.
        	field.setAccessible(false);
		}
        
        return result;
    }

	/**
	 * Discriminator "invoice" with variation "retail" gives "invoice/retail"; with an empty or
	 * null variation it gives just "invoice".
	 */
	public String getFormId() {
		if(getVariation()!=null && "".equals(getVariation())==false) {
			return getDiscriminator() + "/" + getVariation();
		}
		return getDiscriminator();
	}

	/**
	 * Parses this entity's id. An entity MUST have id.
	 * @return the last path segment of the self link
	 * @throws IllegalArgumentException if this value cannot be found.
	 */
	public String parseId() {
		
		if(getId() == null) {
			throw new IllegalArgumentException("Entity is missing the self link: "+this);
		}
		
		var href = getId().getHref();
		// The id is the text after the last slash, so an href ending in "/documents/42" yields
		// "42".
		return href.substring(href.lastIndexOf('/')+1);
	}	
	
}
