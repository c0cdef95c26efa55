/*
 * Shows totals over a whole set of documents, reusing the summary view layout. Each READ_MANY_OK
 * result from the document repository has its summary link fetched as a list of DocumentSum
 * through a REST task bound to the enclosing lockable pane. The fetched sums then refill the
 * injected list and the view.
 */
package rs.rensania.pezar.controller.browser.document;

import java.util.List;

import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.DDetailDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.datarest.fx.RepositoryFXEvent;
import rs.rensania.datarest.task.RestTaskFactory;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.Document;
import rs.rensania.pezar.beans.DocumentSum;
import rs.rensania.pezar.browser.DSummaryView;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.custom.LockablePane;
import rs.rensania.pezar.custom.LockablePaneWrapper;

@FXMLView(
		value = "/fxml/browser/document/DSummaryView.fxml",
		wrappers = LockablePaneWrapper.class
)
public class DTotalsController extends FXMLController {
	@PostConstruct
	private void initView(DDetailDescriptor descriptor) {
		// The view's rows follow the summary descriptor of the given detail descriptor.
		summaryView = new DSummaryView(descriptor.getSummaryDescriptor(), messages);
		content.setCenter(summaryView);
	}
	
	@PostConstruct
	private void configureReadMany() {
		documentRepo.addEventFilter(RepositoryFXEvent.READ_MANY_OK, e -> {
			Resources<?> resources = (Resources<?>) e.getValue();
			// The result must carry a link named summary, which is what the REST task fetches.
			Link summaryLink = resources.getLink("summary");
			restTaskFactory.createTask((RestClient client) -> client.getList(summaryLink, DocumentSum.class))
					.uiAccessor(getRootNode(LockablePane.class))
					.whenDone(summary -> {
						// The injected list is cleared and refilled instead of replaced, so
						// anything holding the same list reference sees the fetched sums.
						this.summary.clear();
						this.summary.addAll(summary);
						summaryView.setModel(summary);
					}).execute();
		});
	}
	
	private DSummaryView summaryView;
	
	@FXML
	private BorderPane content;
	
	@Input
	private RepositoryFX<Document> documentRepo;
	
	@Input("globalSummary")
	private List<DocumentSum> summary;
	
	@Autowired
	private RestTaskFactory restTaskFactory;
	@Autowired
	private MessageService messages;
}
