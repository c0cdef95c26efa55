/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.event.EventType;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resource;
import org.springframework.hateoas.Resources;

import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.ResourceEntity;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.repository.RepositorySearch;

/**
 * Asynchronous reads and writes of one HAL collection. Every operation runs in the background and
 * reports its result as a RepositoryFXEvent on the FX thread; failures go to the ExceptionHandler.
 * Searches send the repository parameters, then the static parameters, then the search parameters
 * (a later one replaces an earlier one of the same name).
 */
public class RepositoryFX<T extends ResourceEntity> {

	private final String id;
	private final String url;
	private final Class<T> entityClass;
	private final Params params;
	private final RestClient client;

	private final Params staticParams = new Params();
	private final ResponseCollection<T> responseCollection = new ResponseCollection<>();
	private final ReadOnlyBooleanWrapper running = new ReadOnlyBooleanWrapper();
	private final Map<EventType<?>, List<EventHandler<RepositoryFXEvent<?>>>> filters = new HashMap<>();
	private final Map<EventType<?>, EventHandler<RepositoryFXEvent<?>>> handlers = new HashMap<>();

	private Map<String, Link> searchLinks;
	private RepositorySearch lastSearch;
	private Resources<T> lastResponse;
	private int operations;
	private int reads;

	/**
	 * @param url the href of the collection, a URI template with page parameters for a paged one
	 * @param params parameters sent with every read, may be null
	 */
	public RepositoryFX(String id, String url, Class<T> entityClass, Params params, RestClient client) {
		this.id = id;
		this.url = url;
		this.entityClass = entityClass;
		this.params = params != null ? params : new Params();
		this.client = client;
	}

	////////////////////////////////////////////////////////////////////
	// Operations
	////////////////////////////////////////////////////////////////////

	/**
	 * Runs the search, or reads the whole collection when the search is null. Only the last read
	 * started reports its result.
	 */
	public void search(RepositorySearch search) {
		lastSearch = search;
		read(() -> {
			Params query = readParams();
			if (search == null)
				return query.appendTo(getCollectionHref());
			Link link = getSearchLink(search.getRel());
			if (link == null)
				throw new IllegalArgumentException(String.format("Repository %s has no search %s", id, search.getRel()));
			search.getParams().asMap().forEach(query::param);
			return query.appendTo(link.getHref());
		});
	}

	public void readAll() {
		search(null);
	}

	/**
	 * Reads another page of the last result.
	 */
	public void followLink(Link link) {
		if (link != null)
			read(() -> readParams().appendTo(link.getHref()));
	}

	public void readOne(Link link) {
		execute(() -> client.getHttpClient().get(link.getHref(), entityClass).getBody(),
				entity -> deliver(new RepositoryFXEvent<>(this, RepositoryFXEvent.READ_ONE_OK, entity)));
	}

	/**
	 * Reads a new entity from the template of the collection.
	 */
	public void readTemplate(Params templateParams) {
		Params query = new Params();
		params.asMap().forEach(query::param);
		if (templateParams != null)
			templateParams.asMap().forEach(query::param);
		execute(() -> client.getHttpClient().get(query.appendTo(getCollectionHref() + "/template"), entityClass).getBody(),
				entity -> deliver(new RepositoryFXEvent<>(this, RepositoryFXEvent.READ_TEMPLATE_OK, entity)));
	}

	public void insert(T entity) {
		execute(() -> client.getHttpClient().post(getCollectionHref(), entity, entityClass).getBody(),
				saved -> deliver(new RepositoryFXEvent<>(entity, RepositoryFXEvent.INSERT_OK, saved)));
	}

	/**
	 * The event's source is the entity as this repository last read it (the one in the response list
	 * with the same self link), so a listener can take back what it was; the entity sent when the
	 * list does not hold it.
	 */
	public void update(T entity) {
		execute(() -> client.update(entity), saved -> {
			ObservableList<T> list = responseCollection.responseListProperty();
			int index = indexOf(list, entity);
			deliver(new RepositoryFXEvent<>(index >= 0 ? list.get(index) : entity, RepositoryFXEvent.UPDATE_OK, saved));
		});
	}

	public void delete(T entity) {
		execute(() -> {
			client.getHttpClient().delete(entity.getId().getHref());
			return entity;
		}, deleted -> deliver(new RepositoryFXEvent<>(entity, RepositoryFXEvent.DELETE_OK, deleted)));
	}

	public RepositorySearch getLastSearch() {
		return lastSearch;
	}

	////////////////////////////////////////////////////////////////////
	// Parameters and links
	////////////////////////////////////////////////////////////////////

	public void staticParam(String name, String value) {
		staticParams.param(name, value);
	}

	public Params getStaticParams() {
		return staticParams;
	}

	public boolean isPaged() {
		int template = url.indexOf('{');
		return template >= 0 && url.substring(template).contains("page");
	}

	public boolean isSearchable() {
		return !getSearchLinks().isEmpty();
	}

	public boolean supportsSearch(String rel) {
		return getSearchLinks().containsKey(rel);
	}

	public Link getSearchLink(String rel) {
		return getSearchLinks().get(rel);
	}

	/**
	 * Whether the last collection read has a link with the rel.
	 */
	public boolean containsLink(String rel) {
		return lastResponse != null && lastResponse.hasLink(rel);
	}

	public ReadOnlyBooleanProperty runningProperty() {
		return running.getReadOnlyProperty();
	}

	public ResponseCollection<T> getResponseCollection() {
		return responseCollection;
	}

	public String getId() {
		return id;
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	////////////////////////////////////////////////////////////////////
	// Events
	////////////////////////////////////////////////////////////////////

	/**
	 * The filter also gets the events of the subtypes of the event type.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <V> void addEventFilter(EventType<? extends RepositoryFXEvent<?>> eventType, EventHandler<RepositoryFXEvent<V>> filter) {
		filters.computeIfAbsent(eventType, type -> new ArrayList<>()).add((EventHandler) filter);
	}

	/**
	 * Fires an event that did not come from an operation of this repository, as if it had.
	 */
	public void triggerEvents(RepositoryFXEvent<?> event) {
		if (Platform.isFxApplicationThread())
			deliver(event);
		else
			Platform.runLater(() -> deliver(event));
	}

	public void setOnReadTemplate(EventHandler<RepositoryFXEvent<T>> handler) {
		setHandler(RepositoryFXEvent.READ_TEMPLATE_OK, handler);
	}

	public void setOnReadOne(EventHandler<RepositoryFXEvent<T>> handler) {
		setHandler(RepositoryFXEvent.READ_ONE_OK, handler);
	}

	public void setOnReadCollection(EventHandler<RepositoryFXEvent<Resources<T>>> handler) {
		setHandler(RepositoryFXEvent.READ_MANY_OK, handler);
	}

	public void setOnSave(EventHandler<RepositoryFXEvent<T>> handler) {
		setHandler(RepositoryFXEvent.SAVE_OK, handler);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setHandler(EventType<RepositoryFXEvent<?>> eventType, EventHandler handler) {
		handlers.put(eventType, handler);
	}

	/**
	 * Keeps the response list in step with the event, then runs the filters and after them the
	 * handlers, for the event type and then each of its super types.
	 */
	@SuppressWarnings("unchecked")
	private void deliver(RepositoryFXEvent<?> event) {
		ObservableList<T> list = responseCollection.responseListProperty();
		if (event.getEventType() == RepositoryFXEvent.INSERT_OK) {
			list.add((T) event.getValue());
		} else if (event.getEventType() == RepositoryFXEvent.UPDATE_OK) {
			int index = indexOf(list, event.getSource());
			if (index >= 0)
				list.set(index, (T) event.getValue());
		} else if (event.getEventType() == RepositoryFXEvent.DELETE_OK) {
			int index = indexOf(list, event.getValue());
			if (index >= 0)
				list.remove(index);
		}

		for (EventType<?> type = event.getEventType(); type != null; type = type.getSuperType())
			for (EventHandler<RepositoryFXEvent<?>> filter : new ArrayList<>(filters.getOrDefault(type, List.of())))
				filter.handle(event);
		for (EventType<?> type = event.getEventType(); type != null; type = type.getSuperType())
			if (handlers.containsKey(type))
				handlers.get(type).handle(event);
	}

	private int indexOf(List<T> list, Object entity) {
		for (int i = 0; i < list.size(); i++) {
			T item = list.get(i);
			if (item == entity || entity instanceof ResourceEntity && item.getId() != null && item.getId().equals(((ResourceEntity) entity).getId()))
				return i;
		}
		return -1;
	}

	////////////////////////////////////////////////////////////////////
	// Requests
	////////////////////////////////////////////////////////////////////

	private void read(Callable<String> readUrl) {
		int read = ++reads;
		execute(() -> client.getPagedResources(readUrl.call(), entityClass), resources -> {
			if (read != reads)
				return;
			lastResponse = resources;
			responseCollection.setResponse(resources);
			deliver(new RepositoryFXEvent<>(this, RepositoryFXEvent.READ_MANY_OK, resources));
		});
	}

	private <R> void execute(Callable<R> operation, Consumer<R> done) {
		operations++;
		running.set(true);
		Task<R> task = new Task<R>() {
			@Override
			protected R call() throws Exception {
				return operation.call();
			}
		};
		task.setOnSucceeded(e -> {
			running.set(--operations > 0);
			done.accept(task.getValue());
		});
		task.setOnFailed(e -> {
			running.set(--operations > 0);
			client.handleException(task.getException());
		});
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	private Params readParams() {
		Params query = new Params();
		params.asMap().forEach(query::param);
		staticParams.asMap().forEach(query::param);
		return query;
	}

	private String getCollectionHref() {
		return new Params().appendTo(url);
	}

	/**
	 * The links of the search resource of the collection, read once; none when it has no such
	 * resource.
	 */
	private synchronized Map<String, Link> getSearchLinks() {
		if (searchLinks == null) {
			Map<String, Link> links = new LinkedHashMap<>();
			Resource<ResourceEntity> search = client.getResource(getCollectionHref() + "/search");
			if (search != null)
				for (Link link : search.getLinks())
					if (!Link.REL_SELF.equals(link.getRel()))
						links.put(link.getRel(), link);
			searchLinks = links;
		}
		return searchLinks;
	}
}
