/*
 * Fetches UI descriptors from the server in the background. Each method creates a task from the
 * RestTaskFactory whose body issues a GET through the given RestClient. It then passes false to
 * lockUI, registers the caller's consumer with whenDone and executes the task. Results reach
 * callers only through the consumer, never as return values.
 */
package rs.rensania.pezar.rest;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rs.rensania.datamodel.uidescriptors.entity.EBrowserDescriptor;
import rs.rensania.datamodel.uidescriptors.features.UIFeatureDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.task.RestTaskFactory;

public class UIDescriptorReader {
	
	private static Logger logger = LoggerFactory.getLogger(UIDescriptorReader.class);
	
	private RestTaskFactory taskFactory;
	
	public UIDescriptorReader(RestTaskFactory taskFactory) {
		this.taskFactory = taskFactory;
	}
	
	public void readBrowserDescriptorForBrowserId(String browserId, Consumer<EBrowserDescriptor> consumer) {
		// The path is base/ui-descriptors/browsers/{browserId}. A null result is logged as an
		// error but is still returned from the task body.
		taskFactory.createTask((RestClient client) -> {
			EBrowserDescriptor descriptor = client.getObject(
					client.pathBuilder().base().slash("ui-descriptors").slash("browsers").slash(browserId).get(),
					EBrowserDescriptor.class, null);

			if (descriptor != null) {
				logger.debug("Browser descriptor read: " + browserId);
			} else {
				logger.error("Could not read browser descriptor: " + browserId);
			}

			return descriptor;
		}).lockUI(false).whenDone(consumer).execute();
	}

	/**
	 * Builds the same path as readBrowserDescriptorForBrowserId, with the repository name as its
	 * last segment. On success the log shows the id the descriptor itself reports.
	 */
	public void readBrowserDescriptorForRepository(String repository, Consumer<EBrowserDescriptor> consumer) {
		taskFactory.createTask((RestClient client) -> {
			EBrowserDescriptor descriptor = client.getObject(
					client.pathBuilder().base().slash("ui-descriptors").slash("browsers").slash(repository).get(),
					EBrowserDescriptor.class, null);

			if (descriptor != null) {
				logger.debug("Browser descriptor read: " + descriptor.getBrowserId());
			} else {
				logger.error("Could not read browser descriptor for repository: " + repository);
			}

			return descriptor;
		}).lockUI(false).whenDone(consumer).execute();
	}

	
	/**
	 * Reads base/ui-descriptors/features, the root of the feature descriptor tree, with no logging
	 * on either outcome.
	 */
	public void readTreeFeatureDescriptorRoot(Consumer<UIFeatureDescriptor> consumer) {
		taskFactory.createTask( (RestClient client) -> {
			return client.getObject(client.pathBuilder().base().slash("ui-descriptors").slash("features").get(), UIFeatureDescriptor.class, null);
			
		}).lockUI(false).whenDone(consumer).execute();
	}
	
}
