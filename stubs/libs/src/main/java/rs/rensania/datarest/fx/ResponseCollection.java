/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.fx;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.collections.FXCollections;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.PagedResources;
import org.springframework.hateoas.Resources;

/**
 * The entities and paging state of the last collection a repository read.
 */
public class ResponseCollection<T> {

	private final ListProperty<T> responseList = new SimpleListProperty<>(FXCollections.observableArrayList());
	private final BooleanProperty hasPreviousPage = new SimpleBooleanProperty();
	private final BooleanProperty hasNextPage = new SimpleBooleanProperty();
	private final LongProperty totalPages = new SimpleLongProperty();
	private final LongProperty totalElements = new SimpleLongProperty();
	private Link linkToPrevPage;
	private Link linkToNextPage;

	void setResponse(Resources<T> resources) {
		responseList.setAll(resources.getContent());
		linkToPrevPage = resources.getLink(Link.REL_PREVIOUS);
		linkToNextPage = resources.getLink(Link.REL_NEXT);
		hasPreviousPage.set(linkToPrevPage != null);
		hasNextPage.set(linkToNextPage != null);
		PagedResources.PageMetadata page = resources instanceof PagedResources ? ((PagedResources<T>) resources).getMetadata() : null;
		totalPages.set(page != null ? page.getTotalPages() : 1);
		totalElements.set(page != null ? page.getTotalElements() : resources.getContent().size());
	}

	public ListProperty<T> responseListProperty() {
		return responseList;
	}

	public ListProperty<T> resultListProperty() {
		return responseList;
	}

	public BooleanProperty hasPreviousPageProperty() {
		return hasPreviousPage;
	}

	public BooleanProperty hasNextPageProperty() {
		return hasNextPage;
	}

	public LongProperty totalPagesProperty() {
		return totalPages;
	}

	public LongProperty totalElementsProperty() {
		return totalElements;
	}

	public Link getLinkToPrevPage() {
		return linkToPrevPage;
	}

	public Link getLinkToNextPage() {
		return linkToNextPage;
	}
}
