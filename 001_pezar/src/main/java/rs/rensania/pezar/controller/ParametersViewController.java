/*
 * Builds a parameter editor from parameter sets fetched over REST, and saves the edited values.
 * After construction the sets are loaded through doAsync. Each set becomes a button in the side
 * pane and a box of titled group panes. Each parameter gets a form field bound to its value
 * property and is also appended to a shared list. Save hands that list to the parameter service;
 * its callback pops the popup content and shows a success notification.
 */
package rs.rensania.pezar.controller;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Resource;

import rs.rensania.datarest.client.RestClient;
import rs.rensania.fxml.FXMLController;
import rs.rensania.fxml.annotation.FXMLView;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.context.ControlsFactoryService;
import rs.rensania.pezar.context.FocusService;
import rs.rensania.pezar.context.MessageService;
import rs.rensania.pezar.context.ParameterService;
import rs.rensania.pezar.context.data.Parameters;
import rs.rensania.pezar.custom.FormFieldContainer;
import rs.rensania.pezar.custom.PopupWrapper;
import rs.rensania.pezar.factory.GlyphFactory;

@FXMLView(value = "/fxml/ParametersView.fxml", wrappers = PopupWrapper.class)
public class ParametersViewController extends FXMLController {

	@FXML
	private VBox setPane;
	@FXML
	private BorderPane groupsPane;

	@Autowired
	private ParameterService paramService;
	@Autowired
	private MessageService messages;
	@Autowired
	private ControlsFactoryService cfs;
	@Autowired
	private UICommands uiCommands;
	@Autowired
	private FocusService focusService;
	@Autowired
	private RestClient client;

	/**
	 * This list is filled only while group panes are built in the load callback, so it holds just
	 * the parameters that have a form field. A save made before loading finishes passes only those
	 * added so far.
	 */
	private List<Parameters.Parameter> parameters = new ArrayList<>();
	
	@FXML
	void onSave(ActionEvent e) {
		// Closing the popup and notifying run inside the callback given to the service, not
		// straight after this call.
		paramService.saveParameters(parameters, 
				() -> {
					uiCommands.popContent().execute();
					uiCommands.showNotification().success().withText(messages.getMessage("%msg.save-success")).withDuration(1).withPosition(Pos.CENTER).execute();
				});
	}

	@FXML
	void onCancel(ActionEvent e) {
		uiCommands.popContent().execute();
	}

	
	@PostConstruct
	private void createUI() {
		// Everything below runs in the load callback, so the set buttons, the group panes and the
		// parameter list stay empty until the REST data arrives.
		getSets(sets -> {
			sets.getSets().forEach(set -> {
				// create set container and a button for parameter set
				Button button = createButton(set);
				button.getStyleClass().add("btn-shortcut");
				setPane.getChildren().add(button);

				VBox parametersBox = new VBox(10);
				set.getGroups().forEach(group -> {

					// create group pane
					TitledPane groupPane = createGroupPane(group);
					parametersBox.getChildren().add(groupPane);
				});
				
				// add onAction listener for set buttons to display groups
				button.getProperties().put("pane", parametersBox);
				// Each button puts its own set's box in the center and moves focus into it, which
				// gives one visible set at a time.
				button.setOnAction(event -> {
					groupsPane.setCenter(parametersBox);
					focusService.setFocus(parametersBox);
				});
			});

			// fire action on first button to display first group
			if (setPane.getChildren().size() > 0) {
				((Button) setPane.getChildren().get(0)).getOnAction().handle(null);
			}
			
		});
	}
	
	private void getSets(Consumer<Parameters> onLoaded) {
		doAsync(() -> {
			// This follows links one step at a time: first the core root resource, then its
			// "parameters" link, then the "sets" link, which is read as a single Parameters
			// object.
			Resource<?> root = client.getResource(client.pathBuilder().base().slash("core").get());
			Resource<?> parametersResource = client.getResource(root.getLink("parameters"));
			return client.getSingle(parametersResource.getLink("sets"), Parameters.class);
		}).whenDone(params -> onLoaded.accept(params));
	}
	
	private Button createButton(Parameters.ParameterSet set) {
		Button button = new Button();
		Node glyph = null;		
		// A set with an empty or missing glyph code gets a fixed default glyph instead.
		if(!StringUtils.isEmpty(set.getGlyph())) {
			glyph = GlyphFactory.createGlyph(set.getGlyph());
		} else {
			glyph = GlyphFactory.createGlyph("f128");
		}
		Label label = new Label(messages.getMessage(set.getLabel()));
		label.setWrapText(true);
		label.getStyleClass().add("text");
		label.setTextAlignment(TextAlignment.CENTER);
		VBox box = new VBox(5, glyph, label);
		box.setAlignment(Pos.CENTER);
		button.setGraphic(box);
		return button;
	}
	
	private TitledPane createGroupPane(Parameters.ParameterGroup group) {
		VBox parametersBox = new VBox(5);
		
		group.getParameters().forEach(param -> {
			// Collecting the parameter here is what lets onSave send it later. The field
			// controller edits its value through the binding set just below.
			parameters.add(param);
			FormFieldController controller = cfs.createFormFieldController(param.getDescriptor());
			controller.bind(param.valueProperty());
			FormFieldContainer container = cfs.createFormFieldContainer(param.getDescriptor(), controller.getControl(), Orientation.HORIZONTAL);
			parametersBox.getChildren().add(container);
		});

		TitledPane groupPane = new TitledPane(messages.getMessage(group.getLabel()), parametersBox);
		groupPane.setFocusTraversable(false);
		return groupPane;
	}
}
