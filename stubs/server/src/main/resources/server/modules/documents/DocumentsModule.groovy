/*
 * Stand-in for a server module: the resident's "modules" link lists it, the client loads this Groovy
 * class into a child Spring context (ModuleService) and adds its feature to the tree. It adds
 * Documents, with the invoices in progress and the finished invoices.
 */
package documents

import javafx.scene.Node

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

import rs.rensania.datarest.context.RepositoryFXContext
import rs.rensania.fxml.FXMLTaskFactory
import rs.rensania.fxml.FXMLValuePair
import rs.rensania.fxml.Output
import rs.rensania.pezar.commands.UICommands
import rs.rensania.pezar.context.EBrowserContext
import rs.rensania.pezar.context.UIFeatureService
import rs.rensania.pezar.controller.browser.document.DBrowserController
import rs.rensania.pezar.controller.browser.document.DocumentsInProgresController
import rs.rensania.pezar.features.UIFeature
import rs.rensania.pezar.features.UIFeatureProvider
import rs.rensania.pezar.rest.RepoSearchBuilder

@Component
class DocumentsModule implements UIFeatureProvider {

	static final String BROWSER_ID = "documents/invoice"

	@Autowired
	UIFeatureService featureService
	@Autowired
	FXMLTaskFactory fxmlTaskFactory
	@Autowired
	UICommands commands
	@Autowired
	RepositoryFXContext repoCtx
	@Autowired
	EBrowserContext browserCtx

	/**
	 * The browsers opened so far, by feature id. The client makes a new module context for every
	 * resident and year, so they are kept as long as the workspace.
	 */
	private Map<String, FXMLValuePair> browsers = [:]

	@Override
	UIFeature getFeature() {
		featureService.builder
				.withId("documents").withLabel("%module.documents").withGlyph("f15c")
				.createChild().withId("documents-in-progress").withLabel("%module.documents.in-progress").withGlyph("f044")
						.withAction({ event -> openInProgress() }).add()
				.createChild().withId("documents-finished").withLabel("%module.documents.finished").withGlyph("f00c")
						.withAction({ event -> openFinished() }).add()
				.build()
	}

	private void openInProgress() {
		open("documents-in-progress") { done ->
			fxmlTaskFactory.createTask(DocumentsInProgresController)
					.output(Output.value("repositoryId", BROWSER_ID), RepoSearchBuilder.documentsInProgres("invoice"))
					.whenDone(done).execute()
		}
	}

	private void openFinished() {
		open("documents-finished") { done ->
			browserCtx.getBrowserDescriptor(BROWSER_ID) { descriptor ->
				fxmlTaskFactory.createTask(DBrowserController)
						.output(repoCtx.getRepositoryFX(BROWSER_ID), descriptor, RepoSearchBuilder.documentsFinished("invoice"))
						.whenDone(done).execute()
			}
		}
	}

	/**
	 * Shows the browser of the feature, loading it the first time; one opened before is refreshed.
	 */
	private void open(String featureId, Closure load) {
		FXMLValuePair browser = browsers[featureId]
		if (browser != null) {
			browser.controller.onRefresh(null)
			show(browser.view)
		} else {
			load { FXMLValuePair loaded ->
				browsers[featureId] = loaded
				show(loaded.view)
			}
		}
	}

	private void show(Node view) {
		commands.displayContent(view).asSingleton().closable(true).execute()
	}
}
