package rs.rensania.pezar.beans;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import rs.rensania.datarest.client.ResourceEntity;

/**
 * A tenant of the server with its business years. Its links lead to the resident's logo,
 * stylesheets, fonts, locales, modules and reports.
 */
public class Resident extends ResourceEntity {

	private StringProperty residentId = new SimpleStringProperty();
	private StringProperty name = new SimpleStringProperty();
	/**
	 * Starts false until set.
	 */
	private BooleanProperty defaultResident = new SimpleBooleanProperty(false);
	/**
	 * Years as the server sends them; the log in sorts them newest first.
	 */
	private List<String> years = new ArrayList<>();

	public final StringProperty residentIdProperty() {
		return this.residentId;
	}

	public final String getResidentId() {
		return this.residentIdProperty().get();
	}

	public final void setResidentId(final String residentId) {
		this.residentIdProperty().set(residentId);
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

	public final BooleanProperty defaultResidentProperty() {
		return this.defaultResident;
	}

	public final boolean isDefaultResident() {
		return this.defaultResidentProperty().get();
	}

	public final void setDefaultResident(final boolean defaultResident) {
		this.defaultResidentProperty().set(defaultResident);
	}

	/**
	 * Returns the list itself, not a copy, so sorting it in place reorders the resident's years.
	 */
	public List<String> getYears() {
		return years;
	}

	/**
	 * Replaces the list as given; a null passed here is kept and returned by getYears.
	 */
	public void setYears(List<String> years) {
		this.years = years;
	}

	/**
	 * Residents are listed in combo boxes without a converter, so the name is shown.
	 */
	@Override
	public String toString() {
		// Returns null while no name is set.
		return getName();
	}

	/**
	 * A module of the resident: Groovy classes, paths relative to the resident's modules link.
	 */
	public static class Module extends ResourceEntity {

		/**
		 * Starts empty, not null.
		 */
		private List<String> classes = new ArrayList<>();

		/**
		 * Returns the list itself, so changes to it change the module.
		 */
		public List<String> getClasses() {
			return classes;
		}

		public void setClasses(List<String> classes) {
			this.classes = classes;
		}
	}

	/**
	 * A resource only read for its links, such as the locales of a resident or a module.
	 */
	public static class Resource extends ResourceEntity {

	}

}
