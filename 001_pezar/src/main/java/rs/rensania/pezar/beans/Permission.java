package rs.rensania.pezar.beans;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The authority a role has over one kind of entity; id names the entity kind.
 */
public class Permission {

	/**
	 * Declared from least to most access; ordinal() follows this order, so inserting a constant
	 * shifts the later ones.
	 */
	public enum Authority {
		NONE, READ_ONLY, READ_WRITE
	}

	/**
	 * A plain field, not a property, so nothing observes a change of id.
	 */
	private String id;
	/**
	 * Starts as an empty string, not null.
	 */
	private StringProperty description = new SimpleStringProperty("");
	/**
	 * Starts as NONE, never null, since the table shows it through a converter.
	 */
	private ObjectProperty<Authority> authority = new SimpleObjectProperty<Authority>(Authority.NONE);

	public Permission() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public final ObjectProperty<Authority> authorityProperty() {
		return this.authority;
	}

	public final Authority getAuthority() {
		return this.authorityProperty().get();
	}

	public final void setAuthority(final Authority authority) {
		this.authorityProperty().set(authority);
	}

}
