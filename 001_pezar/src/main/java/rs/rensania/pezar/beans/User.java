/*
 * Holds a user account as JavaFX properties that form fields can bind to, plus a plain list of
 * role hrefs; each getter and setter reads or writes through its property.
 */
package rs.rensania.pezar.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.annotation.Repository;
import rs.rensania.datarest.client.ResourceEntity;

/**
 * Maps this entity to the REST collection with rel "users". Its "roles" link leads to the user's
 * roles.
 */
@Repository(rel = "users")
public class User extends ResourceEntity {

	private StringProperty username = new SimpleStringProperty();
	/**
	 * Held as text in a StringProperty like the other fields, so a form field can bind to it.
	 */
	private StringProperty password = new SimpleStringProperty();
	private StringProperty firstName = new SimpleStringProperty();
	private StringProperty lastName = new SimpleStringProperty();
	private StringProperty email = new SimpleStringProperty();
	/**
	 * A new user starts disabled, since the property is created with false.
	 */
	private BooleanProperty enabled = new SimpleBooleanProperty(false);
	/**
	 * The id of the resident the user enters after logging in.
	 */
	private StringProperty defaultResident = new SimpleStringProperty();
	/**
	 * Self hrefs of the user's roles, as they are sent on save.
	 */
	private List<String> roles = new ArrayList<>();

	/**
	 * Each property accessor returns the live property object, so a bound control and this bean
	 * always see the same value.
	 */
	public final StringProperty usernameProperty() {
		return this.username;
	}

	public final String getUsername() {
		return this.usernameProperty().get();
	}

	public final void setUsername(final String username) {
		this.usernameProperty().set(username);
	}

	public final StringProperty passwordProperty() {
		return this.password;
	}

	public final String getPassword() {
		return this.passwordProperty().get();
	}

	public final void setPassword(final String password) {
		this.passwordProperty().set(password);
	}

	public final StringProperty firstNameProperty() {
		return this.firstName;
	}

	public final String getFirstName() {
		return this.firstNameProperty().get();
	}

	public final void setFirstName(final String firstName) {
		this.firstNameProperty().set(firstName);
	}

	public final StringProperty lastNameProperty() {
		return this.lastName;
	}

	public final String getLastName() {
		return this.lastNameProperty().get();
	}

	public final void setLastName(final String lastName) {
		this.lastNameProperty().set(lastName);
	}

	public final StringProperty emailProperty() {
		return this.email;
	}

	public final String getEmail() {
		return this.emailProperty().get();
	}

	public final void setEmail(final String email) {
		this.emailProperty().set(email);
	}

	public final BooleanProperty enabledProperty() {
		return this.enabled;
	}

	/**
	 * The getter of a primitive boolean uses the is prefix, as bean tools expect.
	 */
	public final boolean isEnabled() {
		return this.enabledProperty().get();
	}

	public final void setEnabled(final boolean enabled) {
		this.enabledProperty().set(enabled);
	}

	public final StringProperty defaultResidentProperty() {
		return this.defaultResident;
	}

	/**
	 * Returns a resident id as text, not a Resident object, and null when no default is set.
	 */
	public final String getDefaultResident() {
		return this.defaultResidentProperty().get();
	}

	public final void setDefaultResident(final String defaultResident) {
		this.defaultResidentProperty().set(defaultResident);
	}

	/**
	 * Returns the list itself, so adding or removing roles here changes this user's list directly.
	 */
	public List<String> getRoles() {
		return roles;
	}

	/**
	 * Replaces the list reference; a null passed here is stored as is, and getRoles then returns
	 * null.
	 */
	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

}
