/*
 * A JavaFX control for choosing a referenced entity: the user types a code in a text field, and
 * the control keeps the entity's self link as its String value while a button beside the field
 * shows the entity's description. On Enter or Tab, a "+" or an empty required field opens a
 * browser through UICommands; any other text is committed by searching the repository's "code"
 * link and then running on-demand validation. A value set from outside goes the other way,
 * fetching the entity by link to show its code and description. The editCommitted flag, shared by
 * commitEdit and the value listener, keeps a commit from being echoed back into the text.
 */
package rs.rensania.pezar.custom;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.SkinBase;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.StringConverter;

import jidefx.scene.control.decoration.DecorationDelegate;
import jidefx.scene.control.decoration.DecorationSupport;
import jidefx.scene.control.editor.Editor;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.apache.commons.lang3.StringUtils;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor.EFormFieldDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.datarest.fx.RepositoryFX;
import rs.rensania.fxml.Output;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.commands.UICommands;
import rs.rensania.pezar.factory.field.util.EntityDescriptor;
import rs.rensania.pezar.factory.field.util.ReferenceDescriptor;

public class ReferenceTextField extends Control implements ReferenceFieldBrowserSupport, DecorationSupport,
		Editor<String> {

	private TextField valueField;
	private Button descriptionButton;
	/**
	 * Holds the self link href of the chosen entity, not the code shown in valueField; it becomes
	 * null when a committed code matches nothing.
	 */
	private ObjectProperty<String> valueProperty = new SimpleObjectProperty<>();
	private StringConverter<String> converter;
	/**
	 * True only while commitEdit is calling setValue.
	 */
	private boolean editCommitted;
	private UICommands uiCommands;
	private RepositoryFXContext repoCtx;
	private RestClient restClient;
	/**
	 * Created lazily by prepareDecorations; layoutDecorations relies on it, and layoutChildren
	 * always prepares before it schedules the layout.
	 */
	private DecorationDelegate _decorationDelegate;
	/**
	 * Null until setOutput is called; passed to every browser this control opens.
	 */
	private Output output;

	public ReferenceTextField(UICommands uiCommands, RepositoryFXContext repoCtx, RestClient client,
			EFormFieldDescriptor desc) {
		getStyleClass().add("reference-text-field");
		this.uiCommands = uiCommands;
		this.repoCtx = repoCtx;
		this.restClient = client;
		setSkin(new Skin(this));

		valueField = new TextField();
		valueField.setPrefWidth(50);
		valueField.setMinWidth(50);

		descriptionButton = new Button();
		descriptionButton.setFocusTraversable(false);
		descriptionButton.setOnAction(e -> {
			openBrowser(desc);
		});
		descriptionButton.getStyleClass().add("description");
		descriptionButton.setMaxWidth(Double.MAX_VALUE);
		descriptionButton.setText("...");
		// The tooltip repeats the description so text clipped by the button's width can still be
		// read.
		descriptionButton.textProperty().addListener((obs, oldValue, newValue) -> {
			descriptionButton.setTooltip(new Tooltip(newValue));
		});

		HBox.setHgrow(descriptionButton, Priority.ALWAYS);
		HBox box = new HBox(5);
		box.getChildren().addAll(valueField, descriptionButton);
		getChildren().add(box);
		// Focus given to the control itself is passed on to the text field, so keyboard input goes
		// to the code.
		focusedProperty().addListener((obs, oldValue, newValue) -> {
			if (newValue) {
				valueField.requestFocus();
			}
		});
		setConverter(createStringConverter(desc));
		valueField.setOnKeyPressed(createKeyEventHandler(desc));
		// ON_DEMAND means the validator runs only when validateOnDemand is called, as the key
		// handler and the browser commit do.
		ValidationUtils.install(valueField, createValidator(desc), ValidationMode.ON_DEMAND);

	}

	@Override
	public void requestFocus() {
		valueField.requestFocus();
	}

	public ObservableValue<String> observableValue() {
		return valueProperty;
	}

	@Override
	public String getValue() {
		return valueProperty.get();
	}

	@Override
	public void setValue(String e) {
		valueProperty.set(e);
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
		// Deferred so the decorations are placed after this layout pass has sized the children.
		Platform.runLater(this::layoutDecorations);
	}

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
	 * Only widens the protected Parent method to public; the behaviour is that of the superclass.
	 */
	@Override
	public ObservableList<Node> getChildren() {
		return super.getChildren();
	}

	/**
	 * Widens the protected Region method to public without changing it.
	 */
	@Override
	public void positionInArea(Node child, double areaX, double areaY, double areaWidth, double areaHeight,
			double areaBaselineOffset, HPos halignment, VPos valignment) {
		super.positionInArea(child, areaX, areaY, areaWidth, areaHeight, areaBaselineOffset, halignment, valignment);
	}

	public void setConverter(StringConverter<String> strConverter) {
		this.converter = strConverter;
		// editCommitted stops the echo of a value the user just committed, so the typed code isn't
		// replaced by a second lookup. commitEdit and any keystroke clear the flag again, so values
		// set from outside rewrite the text. Each call adds two more listeners.
		valueProperty.addListener((obs, oldValue, newValue) -> {
			if (!editCommitted) {
				// converter.toString does a REST fetch and sets the description button, so each
				// outside value change costs one request.
				valueField.setText(converter.toString(newValue));
			}
		});

		valueField.textProperty().addListener((obs, oldVale, newValue) -> {
			editCommitted = false;
		});
	}

	private StringConverter<String> createStringConverter(EFormFieldDescriptor desc) {
		return new StringConverter<String>() {

			@Override
			public String toString(String object) {
				// Null or empty values give empty text with no request.
				if (StringUtils.isEmpty(object)) {
					return "";
				}
				// The value is used directly as the link to fetch.
				AbstractEntity e = restClient.getSingle(object, AbstractEntity.class);
				descriptionButton.setText(EntityDescriptor.of(e.getDescription()).getInlineDescription());
				return e.getCode();
			}

			@Override
			public String fromString(String string) {
				// The argument is ignored; getResource reads valueField's current text itself.
				Optional<AbstractEntity> resource = getResource(desc);
				if (resource.isPresent()) {
					descriptionButton.setText(EntityDescriptor.of(resource.get().getDescription()).getInlineDescription());
					return resource.get().getLink("self").getHref();
				} else {
					// Returning null here makes commitEdit clear the value.
					descriptionButton.setText("NOT FOUND");
				}
				return null;
			}

		};
	}

	private Optional<AbstractEntity> getResource(EFormFieldDescriptor desc) {
		ReferenceDescriptor refDesc = ReferenceDescriptor.of(desc.getFormat());
		RepositoryFX<?> repo = repoCtx.getRepositoryFX(refDesc.getRepoDiscriminated());
		// Searches with the descriptor's discriminator as "d" and the typed text as "c"; if
		// several entities match, the first is taken.
		Resources<AbstractEntity> resources = restClient.getResources(repo.getSearchLink("code"), AbstractEntity.class,
				new Params().param("d", ReferenceDescriptor.of(desc.getFormat()).getDiscriminator())
						.param("c", valueField.getText()));
		if (resources.getContent().size() > 0) {
			return resources.getContent().stream().findFirst();
		}
		return Optional.empty();
	}

	private EventHandler<? super KeyEvent> createKeyEventHandler(EFormFieldDescriptor desc) {
		return event -> {
			// Other keys only edit the text, and the text listener clears editCommitted.
			if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
				// "+" opens the browser to pick a reference
				if (valueField.getText().equals("+")) {
					valueField.setText("");
					openBrowser(desc);
				} else if (valueField.getText().equals("")) {
					if (desc.isRequired()) {
						// A required field left empty is cleared and the browser opens at once so
						// a reference can be picked.
						setValue("");
						openBrowser(desc);
					} else {
						setValue("");
						descriptionButton.setText("");
					}
				} else {
					commitEdit();
					ValidationUtils.validateOnDemand(this);
				}
			}
		};
	}

	private Validator createValidator(EFormFieldDescriptor desc) {
		return vo -> {
			// "+" passes because the key handler turns it into opening the browser.
			if (vo.getNewValue().equals("+")) {
				return ValidationEvent.OK;
			}
			if (StringUtils.isEmpty((String) vo.getNewValue())) {
				if (!desc.isRequired()) {
					return ValidationEvent.OK;
				}
				return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
			}
			// Repeats the code search, so one Enter or Tab on a code makes two requests.
			Optional<AbstractEntity> r = getResource(desc);
			if (!r.isPresent()) {
				// Deferred so focus returns to the field after the current event has been handled.
				Platform.runLater(() -> valueField.requestFocus());
				return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
			}
			if (getValue() == null) {
				return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
			}
			// Resyncs the value to the matched link; as editCommitted is false here, the listener
			// then rewrites the text from a fresh fetch.
			if (!getValue().equals(r.get().getLink("self").getHref())) {
				setValue(r.get().getLink("self").getHref());
			}
			return ValidationEvent.OK;
		};
	}

	private void openBrowser(EFormFieldDescriptor desc) {
		String browserId = ReferenceDescriptor.of(desc.getFormat()).getRepoDiscriminated();
		uiCommands.openBrowser(browserId).withOutput(output).onCommit(c -> {
			AbstractEntity committed = c.getCommittedResource();
			// Setting the value first fires the listener, which fetches the entity; the next lines
			// then set code and description from the committed entity directly.
			valueProperty.set(committed.getId().getHref());
			valueField.setText(committed.getCode());
			String text = EntityDescriptor.of(committed.getDescription()).getInlineDescription();
			descriptionButton.setText(text);
			// Closes the browser before validating, so focus handling in the validator reaches
			// this form.
			uiCommands.popContent().execute();
			ValidationUtils.validateOnDemand(ReferenceTextField.this);
		}).execute();
	}

	/**
	 * Sets the flag around setValue so the listener leaves the typed code in place, then clears it
	 * for later outside changes.
	 */
	public void commitEdit() {
		this.editCommitted = true;
		setValue(converter.fromString(valueField.getText()));
		this.editCommitted = false;
	}

	/**
	 * Adds no nodes of its own; the HBox is placed in the control's children by the constructor.
	 */
	public class Skin extends SkinBase<ReferenceTextField> {

		protected Skin(ReferenceTextField control) {
			super(control);
		}
	}

	@Override
	public void setOutput(Output output) {
		this.output = output;
	}
}
