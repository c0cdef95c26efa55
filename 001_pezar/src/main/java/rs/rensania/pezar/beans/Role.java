package rs.rensania.pezar.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;

/**
 * Maps this entity to the REST collection with rel "roles". The inherited parent holds the href
 * of the role this one is based on.
 */
@Repository(rel = "roles")
public class Role extends AbstractEntity {

	/**
	 * Boxed, so it stays null until set rather than defaulting to zero.
	 */
	private Long roleId;
	private StringProperty name = new SimpleStringProperty();
	/**
	 * One of ROLE_SUPERUSER, ROLE_ADMIN or ROLE_USER.
	 */
	private StringProperty level = new SimpleStringProperty();
	private StringProperty residentId = new SimpleStringProperty();
	/**
	 * Starts empty, not null. getPermissions returns this same list, so editing it edits the role.
	 */
	private List<Permission> permissions = new ArrayList<>();

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public final StringProperty nameProperty() {
		return this.name;
	}

	public final String getName() {
		return this.nameProperty().get();
	}

	public final void setName(final String name) {
		this.nameProperty().set(name);
	}

	public final StringProperty levelProperty() {
		return this.level;
	}

	public final String getLevel() {
		return this.levelProperty().get();
	}

	public final void setLevel(final String level) {
		this.levelProperty().set(level);
	}

	public final StringProperty residentIdProperty() {
		return this.residentId;
	}

	public final String getResidentId() {
		return this.residentIdProperty().get();
	}

	public final void setResidentId(final String residentId) {
		this.residentIdProperty().set(residentId);
	}

	public List<Permission> getPermissions() {
		return permissions;
	}

	/**
	 * Replaces the list wholesale; a null passed here is kept.
	 */
	public void setPermissions(List<Permission> permissions) {
		this.permissions = permissions;
	}

	/**
	 * Roles are listed without a converter of their own, so the name is shown.
	 */
	@Override
	public String toString() {
		// Returns null while no name is set.
		return getName();
	}

}
