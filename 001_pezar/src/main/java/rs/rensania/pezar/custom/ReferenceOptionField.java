package rs.rensania.pezar.custom;

import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Parent;

import jidefx.scene.control.decoration.DecorationDelegate;
import jidefx.scene.control.decoration.DecorationSupport;
import jidefx.scene.control.validation.ValidationEvent;
import jidefx.scene.control.validation.ValidationMode;
import jidefx.scene.control.validation.ValidationObject;
import jidefx.scene.control.validation.ValidationUtils;
import jidefx.scene.control.validation.Validator;

import org.controlsfx.control.PrefixSelectionComboBox;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.Resources;

import rs.rensania.datamodel.uidescriptors.entity.EFormDescriptor;
import rs.rensania.datarest.client.Params;
import rs.rensania.datarest.client.RestClient;
import rs.rensania.datarest.context.RepositoryFXContext;
import rs.rensania.pezar.beans.AbstractEntity;
import rs.rensania.pezar.factory.field.util.EntityDescriptor;
import rs.rensania.pezar.factory.field.util.ReferenceDescriptor;
import rs.rensania.pezar.factory.field.util.ValueObject;

public class ReferenceOptionField extends PrefixSelectionComboBox<ValueObject> implements DecorationSupport {

	private DecorationDelegate _decorationDelegate;

	public ReferenceOptionField(EFormDescriptor.EFormFieldDescriptor desc, RepositoryFXContext restCtx, RestClient restClient) {

		// Fixed values from the descriptor come first, followed by the entities fetched from the
		// repository.
		if (desc.getValues() != null && desc.getValues().size() > 0) {
			getItems().addAll(
				desc.getValues().stream()
					.map(v -> {
						return new ValueObject(v.getValue(), v.getLabel());
					})
					.collect(Collectors.toList())
			);
		}

		if (desc.isRequired()) {
			// Without a required flag no validator is installed, so any selection, or none, is
			// accepted.
			ValidationUtils.install(this, createValidator(), ValidationMode.ON_DEMAND);
		}

		// Runs a blocking search by discriminator once, when the field is built; later repository
		// changes are not reflected.
		Link link = restCtx.getRepositoryFX(ReferenceDescriptor.of(desc.getFormat()).getRepoDiscriminated()).getSearchLink("discriminator");
		Resources<AbstractEntity> resources = restClient.getResources(link, AbstractEntity.class, new Params().param("d", ReferenceDescriptor.of(desc.getFormat()).getDiscriminator()));
		resources.getContent().stream().forEach(r -> {
			EntityDescriptor d = EntityDescriptor.of(r.getDescription());
			// The item value is the entity's self href, and its label is the inline description.
			ValueObject vo = new ValueObject(r.getLink("self").getHref(), d.getInlineDescription());
			getItems().add(vo);
		});
	}

	private Validator createValidator() {
		return new Validator() {
			@Override
			public ValidationEvent call(ValidationObject vo) {
				// Check if a non-empty value has been selected
				if (vo.getNewValue() != null && !vo.getNewValue().toString().equals("")) {
					return ValidationEvent.OK;
				} else {
					// No value selected - generate a validation error
					return new ValidationEvent(ValidationEvent.VALIDATION_ERROR);
				}
			}
		};
	}

	@Override
	public void positionInArea(Node child, double areaX, double areaY, double areaWidth, double areaHeight, double areaBaselineOffset, HPos halignment, VPos valignment) {
		super.positionInArea(child, areaX, areaY, areaWidth, areaHeight, areaBaselineOffset, halignment, valignment);
	}

	@Override
	public ObservableList<Node> getChildren() {
		return super.getChildren();
	}

	/**
	 * Called during the layout pass of the scenegraph.
	 */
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

		// prepare to call layoutDecorations on next pulse since the
		// control is rendered at the
		// first time and its size is determined at the same pulse
		Platform.runLater(this::layoutDecorations);
	}

	/**
	 * Add decorations in the target control
	 */
	public void prepareDecorations() {
		if (_decorationDelegate == null) {
			_decorationDelegate = new DecorationDelegate(this);
		}
		_decorationDelegate.prepareDecorations();
	}

	/**
	 * Layout the decorations on the top of the target control.
	 */
	public void layoutDecorations() {
		_decorationDelegate.layoutDecorations();
	}
}
