/*
 * Stand-in for the maker's rs.rensania.datarest library (not served by any registry): only the members
 * the client calls.
 */
package rs.rensania.datarest.client;

import java.util.Collection;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.ResourceSupport;
import org.springframework.hateoas.Resources;

/**
 * Base of the entities read from the server: a HAL resource that reads its related resources
 * through the RestClient. It holds no state besides its links.
 */
public class ResourceEntity extends ResourceSupport {

	public ResourceEntity() {
	}

	/**
	 * The entity behind the link with the given rel; null when there is no such link or nothing is
	 * found there.
	 */
	public <T> T getRelatedEntity(String rel, Class<T> type) {
		return RestClient.getInstance().getSingle(getLink(rel), type);
	}

	public <T> Collection<T> getRelatedEntities(String rel, Class<T> type) {
		return getRelatedResources(rel, type).getContent();
	}

	public <T> Resources<T> getRelatedResources(String rel, Class<T> type) {
		return RestClient.getInstance().getResources(getLink(rel), type);
	}

	public <T> RelatedEntities<T> relatedEntities(String rel, Class<T> type) {
		return new RelatedEntities<>(getLink(rel), type);
	}

	/**
	 * Reads a related collection in the background.
	 */
	public static class RelatedEntities<T> {

		private final Link link;
		private final Class<T> type;

		private RelatedEntities(Link link, Class<T> type) {
			this.link = link;
			this.type = type;
		}

		/**
		 * The consumer runs on the FX thread and gets null when there is no link or the read fails.
		 */
		public void get(Consumer<Collection<T>> consumer) {
			if (link == null) {
				Platform.runLater(() -> consumer.accept(null));
				return;
			}
			Task<Collection<T>> task = new Task<Collection<T>>() {
				@Override
				protected Collection<T> call() throws Exception {
					return RestClient.getInstance().getResources(link, type).getContent();
				}
			};
			task.setOnSucceeded(e -> consumer.accept(task.getValue()));
			task.setOnFailed(e -> {
				RestClient.getInstance().handleException(task.getException());
				consumer.accept(null);
			});
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			thread.start();
		}
	}
}
