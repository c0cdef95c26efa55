package rs.rensania.pezar.beans;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.client.ResourceEntity;

/**
 * Describes a link from an entity to another resource, with a discriminator, nominator, value and
 * reference held as string properties that start empty. It extends ResourceEntity directly, so it
 * has none of the entity fields or attribute helpers. Its hashCode adds the discriminator,
 * reference and value to the inherited hash, so link lists in entities hash by these fields.
 */
public class EntityLink extends ResourceEntity {
	
	private StringProperty discriminator = new SimpleStringProperty("");
	private StringProperty nominator = new SimpleStringProperty("");
	private StringProperty value = new SimpleStringProperty("");
	private StringProperty reference = new SimpleStringProperty("");

	public final StringProperty discriminatorProperty() {
		return this.discriminator;
	}
	
	public final String getDiscriminator() {
		return this.discriminatorProperty().get();
	}
	
	public final void setDiscriminator(final String discriminator) {
		this.discriminatorProperty().set(discriminator);
	}
	

	public final StringProperty nominatorProperty() {
		return this.nominator;
	}
	

	public final String getNominator() {
		return this.nominatorProperty().get();
	}
	

	public final void setNominator(final String nominator) {
		this.nominatorProperty().set(nominator);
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
	

	public final StringProperty referenceProperty() {
		return this.reference;
	}
	

	public final String getReference() {
		return this.referenceProperty().get();
	}
	

	public final void setReference(final String reference) {
		this.referenceProperty().set(reference);
	}
	

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the ResourceEntity hash. Nominator is left out, so two links that differ
        // only in nominator get the same hash.
        int result = super.hashCode();
        // A null property value counts as 0, so a cleared field and an unset one hash the same.
        result = prime * result + ((discriminator.getValue() == null) ? 0 : discriminator.getValue().hashCode());
        result = prime * result + ((reference.getValue() == null) ? 0 : reference.getValue().hashCode());
        result = prime * result + ((value.getValue() == null) ? 0 : value.getValue().hashCode());
        return result;
    }

}
