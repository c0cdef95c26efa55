/*
 * Shows a reference to another entity as a single button: the stored value is the entity's link,
 * and the button text is its inline description. Pressing the button opens a browser chosen from
 * the field format. Committing there stores the chosen entity's link, updates the text, pops the
 * browser content and revalidates. Setting a value from code instead fetches the entity through
 * the REST client to get its description. Decorations are drawn by the control itself unless a
 * DecorationSupport ancestor handles them.
 */
package rs.rensania.pezar.custom;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import jidefx.scene.control.decoration.DecorationDelegate;
import jidefx.scene.control.decoration.DecorationSupport;
import jidefx.scene.control.editor.Editor;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.apache.commons.lang3.StringUtils;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.factory.field.util.EntityDescriptor;
import rs.rensania.pezar.factory.field.util.ReferenceDescriptor;

public class ReferenceBrowserField extends Control implements ReferenceFieldBrowserSupport, DecorationSupport, Editor<String> {

	private Button button;

	private ObjectProperty<String> valueProperty = new SimpleObjectProperty<String>();
	private UICommands uiCommands;
	private RestClient client;
	private DecorationDelegate _decorationDelegate;
	private Output output;

	public ReferenceBrowserField(UICommands uiCommands, RestClient client, EFormDescriptor.EFormFieldDescriptor desc) {
		this.client = client;
		getStyleClass().add("reference-browser-field");
		this.uiCommands = uiCommands;

		// The skin adds no nodes of its own; what it lays out is the HBox added below.
		setSkin(new Skin(this));

		button = new Button();
		button.setOnAction(e -> openBrowser(desc));

		// open browser on TAB forward
		button.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
			// Fires only for a required field whose value is null or empty, so tabbing over an
			// empty required field opens the browser.
			if (e.getCode() == KeyCode.TAB && desc.isRequired() && (getValue() == null || "".equals(getValue()))) {
				button.fire();
			}
		});

		button.getStyleClass().add("description");
		button.setMaxWidth(java.lang.Double.MAX_VALUE);
		button.setText("...");

		// Each text change installs a new tooltip with the same text, so the full description can
		// be read when the button is too narrow.
		button.textProperty().addListener((observable, oldValue, newValue) -> {
			button.setTooltip(new Tooltip(newValue));
		});

		HBox.setHgrow(button, Priority.ALWAYS);

		HBox box = new HBox(5);
		box.getChildren().addAll(button);

		getChildren().add(box);

		// Focus given to the control itself moves on to the button, the only child that handles
		// keys.
		focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				button.requestFocus();
			}
		});

		// ON_DEMAND means the validator runs only when validation is requested, as after a commit
		// below, not on every value change.
		ValidationUtils.install(this, observableValue(), createValidator(desc), ValidationMode.ON_DEMAND);
	}

	@Override
	public void requestFocus() {
		button.requestFocus();
	}

	/**
	 * @treatAsPrivate
	 */
	public class Skin extends SkinBase<ReferenceBrowserField> {
		/**
		 * @param control
		 *        The control for which this Skin should attach to.
		 */
		protected Skin(ReferenceBrowserField control) {
			super(control);
		}
	}

	public ObservableValue<String> observableValue() {
		return valueProperty;
	}

	@Override
	public String getValue() {
		return valueProperty.get();
	}

	@Override
	public void setValue(String value) {
		// Setting null or empty clears the value and the button text.
		valueProperty.set(value);

		if (StringUtils.isEmpty(value)) {
			button.setText("...");
			return;
		}

		// A non-empty value is taken as the entity's link and fetched by a REST call on the
		// calling thread. The description is then reduced to its inline form.
		String text = client.getSingle(value, AbstractEntity.class).getDescription();
		text = EntityDescriptor.of(text).getInlineDescription();
		button.setText(text);
	}

	public ObjectProperty<String> valueProperty() {
		return valueProperty;
	}

	@Override
	protected void layoutChildren() {
		// A DecorationPane around this control claims the control's own decorators too; that pane
		// alone shows them then, as taking them back while it lays out its children breaks its layout.
		for (Parent p = getParent(); p != null; p = p.getParent()) {
			if (p instanceof DecorationSupport) {
				super.layoutChildren();
				return;
			}
		}
		prepareDecorations();

		super.layoutChildren();

		// Decorations are placed on a later pulse, once this pass has given the control its size.
		Platform.runLater(this::layoutDecorations);
	}

	/**
	 * Creates the delegate on first use; layoutDecorations depends on this and would fail on a
	 * null delegate if called first.
	 */
	public void prepareDecorations() {
		if (_decorationDelegate == null) {
			_decorationDelegate = new DecorationDelegate(this);
		}
		_decorationDelegate.prepareDecorations();
	}

	public void layoutDecorations() {
		_decorationDelegate.layoutDecorations();
	}

	/**
	 * Widened from protected to public with unchanged behaviour, as is positionInArea below.
	 */
	@Override
	public ObservableList<Node> getChildren() {
		return super.getChildren();
	}

	@Override
	public void positionInArea(Node child, double areaX, double areaY, double areaWidth, double areaHeight, double areaBaselineOffset, HPos halignment, VPos valignment) {
		super.positionInArea(child, areaX, areaY, areaWidth, areaHeight, areaBaselineOffset, halignment, valignment);
	}

	private Validator createValidator(EFormDescriptor.EFormFieldDescriptor desc) {

		return (ValidationObject vo) -> {

			String text = (String)vo.getNewValue();
			// Empty means null or ""; a field that is not required always passes.
			if (StringUtils.isEmpty(text) && desc.isRequired()) {
				return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
			}
			return ValidationEvent.OK;
		};
	}

	private void openBrowser(EFormDescriptor.EFormFieldDescriptor desc) {
		// The browser id comes from the field's format through ReferenceDescriptor.
		String browserId = ReferenceDescriptor.of(desc.getFormat()).getRepoDiscriminated();
		uiCommands.openBrowser(browserId)
			.withOutput(output)
			.onCommit(c -> {
				AbstractEntity committed = c.getCommittedResource();

				// Sets the property directly rather than calling setValue, so the description
				// comes from the committed entity and no second REST lookup is made.
				valueProperty.set(committed.getId().getHref());

				String text = EntityDescriptor.of(committed.getDescription()).getInlineDescription();
				button.setText(text);
				uiCommands.popContent().execute();

				// Revalidates now that a value exists, so a required-field error shown earlier
				// clears.
				ValidationUtils.validateOnDemand(this);
			})
			.execute();
	}

	@Override
	public void setOutput(Output output) {
		this.output = output;
	}
}
