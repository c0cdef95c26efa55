/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.fx;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Result of a repository operation, fired on the FX thread. The value is what the operation read
 * or wrote.
 */
public class RepositoryFXEvent<V> extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType<RepositoryFXEvent<?>> ANY = new EventType<>(Event.ANY, "REPOSITORY_FX");

	/**
	 * Value: the Resources (PagedResources for paged repositories) of a search.
	 */
	public static final EventType<RepositoryFXEvent<?>> READ_MANY_OK = new EventType<>(ANY, "READ_MANY_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_ONE_OK = new EventType<>(ANY, "READ_ONE_OK");
	public static final EventType<RepositoryFXEvent<?>> READ_TEMPLATE_OK = new EventType<>(ANY, "READ_TEMPLATE_OK");
	public static final EventType<RepositoryFXEvent<?>> SAVE_OK = new EventType<>(ANY, "SAVE_OK");
	public static final EventType<RepositoryFXEvent<?>> INSERT_OK = new EventType<>(SAVE_OK, "INSERT_OK");
	/**
	 * Source: the entity given to update. Value: the entity the server answered with.
	 */
	public static final EventType<RepositoryFXEvent<?>> UPDATE_OK = new EventType<>(SAVE_OK, "UPDATE_OK");
	public static final EventType<RepositoryFXEvent<?>> DELETE_OK = new EventType<>(ANY, "DELETE_OK");
	public static final EventType<RepositoryFXEvent<?>> REFRESH = new EventType<>(ANY, "REFRESH");

	private final V value;

	public RepositoryFXEvent(EventType<? extends RepositoryFXEvent<?>> eventType, V value) {
		super(eventType);
		this.value = value;
	}

	public RepositoryFXEvent(Object source, EventType<? extends RepositoryFXEvent<?>> eventType, V value) {
		super(source, null, eventType);
		this.value = value;
	}

	public V getValue() {
		return value;
	}
}
