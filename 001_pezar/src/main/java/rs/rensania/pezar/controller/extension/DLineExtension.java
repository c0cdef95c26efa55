/*
 * Base for controllers attached to a document-line form. After injection it listens to the
 * reference of every item, party and document link on the form's model and passes each change to
 * the empty onLinkChanged hook for subclasses.
 */
package rs.rensania.pezar.controller.extension;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.Input;
import rs.rensania.pezar.beans.DocumentLine;
import rs.rensania.pezar.beans.EntityLink;
import rs.rensania.pezar.custom.FormView;

public abstract class DLineExtension extends FXMLController {

	@Input
	private FormView<DocumentLine> formView;

	@PostConstruct
	private void configureListeners() {
		// A model must already be set on formView, since it is dereferenced here; links added to
		// the model afterwards get no listener.
		DocumentLine line = formView.getModel();
		List<EntityLink> links = new ArrayList<>();
		links.addAll(line.getItems());
		links.addAll(line.getParties());
		links.addAll(line.getDocuments());
		links.forEach(l -> {
			l.referenceProperty().addListener((observable, oldValue, newValue) -> {
				onLinkChanged(l);
			});
		});
	}

	public void setFieldValue(String fieldName, Object value) {
	}

	public void onLinkChanged(EntityLink link) {
	}

}
